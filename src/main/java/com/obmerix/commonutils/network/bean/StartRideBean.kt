package com.obmerix.commonutils.network.bean

/** Where a ride starts. */
class StartRideBean(var startLat: String, var startLng: String)
