/*
 * Holds one ride's data: device mac, distances, start time, speed, and the route as LatLng points,
 * a string and time-tagged points.
 */
package com.obmerix.map.utils

import com.google.android.gms.maps.model.LatLng

class RideBean {
    var mac: String = ""
    var distance: Double = 0.toDouble()
    var totalDistance: Double = 0.toDouble()
    var startTime: Long = 0
    var speed: Double = 0.toDouble()
    var ridePath: ArrayList<LatLng> = ArrayList()
    var pathStr: String = ""
    var timeRidePath: ArrayList<TimeLatLng> = ArrayList()
}
