package com.obmerix.map.utils

import com.google.android.gms.maps.model.LatLng

/**
 * 路线和时间
 */
class TimeLatLng(val latLng: LatLng= LatLng(0.0,0.0), val timestamp:Long = 0)
