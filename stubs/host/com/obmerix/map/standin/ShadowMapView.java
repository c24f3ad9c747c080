/*
 * Stand-in for the Google map renderer: a Robolectric shadow of MapView whose getMapAsync hands
 * the app a FakeMap (on the main looper, as the real view does once its map is loaded).
 */
package com.obmerix.map.standin;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {
    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        GoogleMap map = FakeMap.newMap();
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
