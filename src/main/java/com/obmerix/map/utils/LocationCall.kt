package com.obmerix.map.utils

import android.location.Location

/**
 * One location fix as LocationClient hands it on: degrees, accuracy in metres, speed in m/s.
 */
data class LocationCall(
    val lat: Double,
    val lon: Double,
    val accuracy: Float,
    val speed: Float,
    val provider: String?
) {
    constructor(location: Location) : this(
        location.latitude,
        location.longitude,
        location.accuracy,
        if (location.hasSpeed()) location.speed else -1f,
        location.provider
    )
}
