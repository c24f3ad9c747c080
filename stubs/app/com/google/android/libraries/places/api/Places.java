/*
 * Stand-in for Google Places' Places class (the served Places SDK needs Kotlin 2.4). It keeps the
 * key that the app initializes it with; the stand-in search needs no key.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
