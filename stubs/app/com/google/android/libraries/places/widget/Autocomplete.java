/*
 * Stand-in for Google Places' Autocomplete: builds the intent of the stand-in search screen and
 * reads the place picked (or the error status) from its result.
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    static final String EXTRA_ID = "places_id";
    static final String EXTRA_NAME = "places_name";
    static final String EXTRA_ADDRESS = "places_address";
    static final String EXTRA_LAT = "places_lat";
    static final String EXTRA_LNG = "places_lng";
    static final String EXTRA_STATUS = "places_status";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        LatLng latLng = intent.hasExtra(EXTRA_LAT)
                ? new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0)) : null;
        return new Place(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_NAME),
                intent.getStringExtra(EXTRA_ADDRESS), latLng);
    }

    public static Status getStatusFromIntent(Intent intent) {
        // Gives the fixed status code 13 whatever the result carried; the Places library reads the
        // status back from the result intent.
        return new Status(13, intent.getStringExtra(EXTRA_STATUS));
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;

        /**
         * The field list is ignored here, and every Place comes back with all four fields.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putExtra("places_mode", mode.name());
        }
    }
}
