package com.obmerix.map.utils

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil

/**
 * Google encoded polylines (android-maps-utils) for routes and ride paths, and distances in metres.
 */
object PolyUtil {

    fun decode(encoded: String?): List<LatLng> =
        if (encoded.isNullOrEmpty()) emptyList() else com.google.maps.android.PolyUtil.decode(encoded)

    /**
     * Encodes the ride's points from its start on (both times in seconds) as a standard polyline.
     */
    fun encode(points: List<TimeLatLng>, startTimeSec: Long): String =
        com.google.maps.android.PolyUtil.encode(points.filter { it.timestamp >= startTimeSec }.map { it.latLng })

    fun computeDistanceBetween(from: LatLng, to: LatLng): Double = SphericalUtil.computeDistanceBetween(from, to)
}
