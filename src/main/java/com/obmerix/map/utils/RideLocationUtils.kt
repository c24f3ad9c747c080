/*
 * Tracks rides keyed by a mac string and records location fixes into each ride's path, encoded
 * path string, last-segment distance, speed and running total. One location client is shared by
 * all rides in rideList: startRide registers a RideBean, replaces any existing client with a new
 * one and starts it. Each accepted fix is applied to every ride in the list, not only the one just
 * started. stopRide removes a ride and, when none remain, stops the client and sets it to null.
 * The start and end getters read the first or last path point, and the address helpers chain
 * reverse lookups.
 */
package com.obmerix.map.utils

import android.content.Context
import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils
import com.obmerix.map.R

object RideLocationUtils {

    private const val TAG:String = "RideLocationUtils"

    /**
     * Null until the first startRide and set back to null when the last ride stops;
     * isStartLocation reports only whether it is non-null.
     */
    private var mLocationClient: LocationClient? = null

    fun startRide(context: Context, mac:String){
        addRide(context, mac)
        LogUtils.i(TAG, "-------------------------------------------------  走了启动定位")
        // The old client is stopped before it is replaced, so only the newest client delivers
        // fixes, and rides that already exist carry on with it.
        mLocationClient?.stopLocation()
        mLocationClient = LocationClient(context, { result ->
                if (result != null){
                    LogUtils.i(TAG, "-------------------  ${result.lat}  ${result.lon}  ${result.accuracy}")

                    // Fixes whose accuracy value is above 30 are dropped, so they reach no ride.
                    if (result.accuracy <= 30f) {
                        // Rides share the single client, so one fix extends every active ride's
                        // path.
                        for (data in rideList){
                            if (data.ridePath.isNotEmpty()) {
                                val last = data.ridePath[data.ridePath.size - 1]
                                val start = LatLng(result.lat, result.lon)
                                // A fix at exactly the last recorded coordinates is skipped, so
                                // repeated fixes add no zero-length segment and no speed update.
                                if (last.latitude != start.latitude || last.longitude != start.longitude) {
                                    data.ridePath.add(start)
                                    data.timeRidePath.add(TimeLatLng(start, System.currentTimeMillis()/1000))
                                    // Point timestamps are in seconds, so startTime (milliseconds)
                                    // is divided by 1000 to match, and the whole timed path is
                                    // re-encoded on every accepted point.
                                    data.pathStr = PolyUtil.encode(data.timeRidePath, data.startTime/1000)
                                    // distance holds only the newest segment, and totalDistance
                                    // accumulates these segments through PublicUtils.add.
                                    data.distance = PolyUtil.computeDistanceBetween(last, start)
                                    // Speed is multiplied by 3.6. A negative value gives 0 and
                                    // anything over 60 is capped, so speed 20 becomes 72 and then
                                    // 60.
                                    data.speed = if (result.speed < 0) 0.0 else (result.speed * 3.6)
                                    if (result.speed * 3.6 > 60) data.speed = 60.0
                                    LogUtils.i(TAG, "-------------------  ${result.lat}  ${result.lon}  ${result.accuracy}  距离： ${data.distance}")
                                    data.totalDistance = PublicUtils.add(data.totalDistance, data.distance)
                                }

                            }else{
                                // The first fix only seeds the path; there is no previous point,
                                // so distance, speed and total are left unchanged.
                                data.ridePath.add(LatLng(result.lat, result.lon))
                                data.timeRidePath.add(TimeLatLng(LatLng(result.lat, result.lon), System.currentTimeMillis()/1000))
                                data.pathStr = PolyUtil.encode(data.timeRidePath, data.startTime/1000)
                            }
                        }

                    }
                }
            }, 3000)

        startLocation()

    }

    fun startLocation(){
        mLocationClient?.startLocation()
    }

    fun stopLocation(){
        mLocationClient?.stopLocation()
    }

    fun isStartLocation():Boolean{

        // Stays true after stopLocation, because only stopRide on the last ride clears the client.
        return mLocationClient != null
    }

    /**
     * addRide does not check for duplicates, so one mac can appear more than once. Lookups and
     * stopRide act on the first match.
     */
    private val rideList:ArrayList<RideBean> = ArrayList()

    fun isHaveARide():Boolean{
        return  rideList.isNotEmpty()
    }

    fun isRide(mac:String):Boolean{
        var type = false
        run outLoop@{
            for (data in rideList){
                if (mac == data.mac){
                    type = true
                    return@outLoop
                }
            }
        }
        return type

    }

    fun addRide(context: Context, mac:String){
        val key = "%s_ride_unlock_timestamp".format(mac)
        // The stored unlock time for this mac becomes the ride's start when it is positive;
        // otherwise the current time in milliseconds is used.
        val startTime = SpUtils.getLongNotSp(key)
        LogUtils.i(TAG, "------------------------------   开锁时间： $startTime")
        val bean = RideBean()
        bean.mac = mac
        bean.startTime = if (startTime > 0) startTime else System.currentTimeMillis()
        rideList.add(bean)
    }

    fun getData(mac: String): RideBean? {
        var bean:RideBean? = null

        run outLoop@{
            for (data in rideList){
                if (mac == data.mac){
                    bean = data
                    return@outLoop
                }
            }
        }

        return bean
    }

    fun getStartAndEndAddress(context: Context, startLat:String, startLng:String,
                              endLat:String, endLng:String, listener:StartAndEndAddressListener){
        // The end lookup starts only inside the start callback, so the listener receives both
        // addresses together, and only after both lookups have answered.
        getAddress(context, startLat, startLng, object : AddressListener {
            override fun resultAddress(startAddress: String, lat: String, lng: String) {
                getAddress(context, endLat, endLng, object : AddressListener {
                    override fun resultAddress(endAddress: String, lat: String, lng: String) {
                        listener.resultAddress(startAddress, endAddress)
                    }
                })
            }
        })
    }


    fun getAddress(context: Context, lat:String, lng:String, listener: AddressListener){
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            MapUtils.getAddress(
                context, lat, lng, object : AddressListener {

                    /**
                     * 反地理转码获取地址
                     */
                    override fun resultAddress(address: String, lat: String, lng: String) {
                        listener.resultAddress(address, lat, lng)
                    }
                }
            )
        }else{
            // If either coordinate is empty, the unknown-address string is returned at once with
            // empty lat and lng, and MapUtils is not called.
            listener.resultAddress(context.getString(R.string.riding_navigation_unknown_address), "", "")
        }
    }

    fun getStartLat(context: Context, mac:String) : String {
        // Returns an empty string when the mac has no ride or its path has no points yet; the
        // getters below follow the same rule.
        var lat = ""
        if (isRide(mac)) {
            for (data in rideList){
                if (mac == data.mac){
                    if (data.ridePath.size > 0){
                        lat = data.ridePath[0].latitude.toString()
                        break
                    }
                }
            }

        }
        return lat
    }

    fun getStartLng(context: Context, mac:String) : String {
        var lng = ""
        if (isRide(mac)) {
            for (data in rideList){
                if (mac == data.mac){
                    if (data.ridePath.size > 0){
                        lng = data.ridePath[0].longitude.toString()
                        break
                    }
                }
            }

        }
        return lng
    }

    fun getEndLat(context: Context, mac:String) : String {
        var lat = ""
        if (isRide(mac)) {
            for (data in rideList){
                if (mac == data.mac){
                    if (data.ridePath.size > 0){
                        // The end point is the newest recorded fix, so it changes while the ride
                        // is still running.
                        lat = data.ridePath[data.ridePath.size - 1].latitude.toString()
                        break
                    }
                }
            }

        }
        return lat
    }

    fun getEndLng(context: Context, mac:String) : String {
        var lng = ""
        if (isRide(mac)) {
            for (data in rideList){
                if (mac == data.mac){
                    if (data.ridePath.size > 0){
                        lng = data.ridePath[data.ridePath.size - 1].longitude.toString()
                        break
                    }
                }
            }

        }
        return lng
    }

    fun stopRide(context: Context, mac: String){
        LogUtils.i(TAG, "-------------------------------------------------  走了结束骑行")
        // An unknown mac returns early, leaving the client and the other rides untouched.
        if (!isRide(mac)) return

        var bean:RideBean? = null
        run outLoop@{
            for (data in rideList){
                if (mac == data.mac){
                    bean = data
                    return@outLoop
                }
            }
        }

        bean?.let {
            // Only the first bean with this mac is removed.
            rideList.remove(it)
        }

        // The client keeps running while any ride remains, because other rides still depend on its
        // fixes.
        if (rideList.isEmpty()){
            LogUtils.i(TAG, "-------------------------------------------------  走了停止定位")
            stopLocation()
            if (mLocationClient != null){
                mLocationClient = null
            }
        }

    }

}
