/*
 * Holds an immutable latitude, longitude and address, which default to 0.0, 0.0 and an empty
 * string.
 */
package com.obmerix.commonutils.network

class LocationInfo(
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val address: String = ""
) {

}
