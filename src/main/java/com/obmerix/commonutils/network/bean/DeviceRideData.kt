/*
 * Holds one ride snapshot as display strings, plus an optional linked device bean.
 */
package com.obmerix.commonutils.network.bean

class DeviceRideData(
    var time:String,
    var power:String,
    var speed:String,
    var distance:String,
    var totalMileage:String,
    var averageSpeed:String,
    var rideStatus:String,
    var deviceBean: DeviceBean?
)
