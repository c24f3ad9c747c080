package com.obmerix.map.utils

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline

/**
 * The walking route's lines and markers on one map; removeFromMap takes them all off it.
 */
class WalkRouteOverlay(private val map: GoogleMap) {
    private val polylines = ArrayList<Polyline>()
    private val markers = ArrayList<Marker>()

    fun removeFromMap() {
        polylines.forEach { it.remove() }
        markers.forEach { it.remove() }
        polylines.clear()
        markers.clear()
    }
}
