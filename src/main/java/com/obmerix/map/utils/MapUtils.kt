/*
 * Resolves coordinates to place names, reads the device location, launches Google Maps navigation
 * and loads Google Static Maps route images into image views. Reverse geocoding runs on a new
 * background thread and hands each result back through a main-looper Handler, so AddressListener
 * callbacks run on the UI thread. getLocationInfo chains a LocationClient fix into getAddress and
 * wraps the outcome in a LocationInfo. loadStatusMapView picks start and end points from a decoded
 * polyline or from explicit coordinates, sizes the image in dp and builds the Static Maps URL that
 * Glide loads.
 */
package com.obmerix.map.utils

import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.obmerix.commonutils.network.LocationInfo
import com.obmerix.commonutils.network.LocationInfoListener
import com.obmerix.commonutils.utils.AESUtil
import com.obmerix.map.R
import java.io.File
import java.util.Locale

object MapUtils {

    /**
     * Computed once, on first access to the object, by encrypting the key string with
     * AESUtil.PHONE_KEY.
     */
    val MAP_KEY = AESUtil.aesEncrypt("YOUR_GOOGLE_MAPS_API_KEY", AESUtil.PHONE_KEY)

    /**
     * Carries geocoding results from the worker thread back to the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs Geocoder on a new thread and answers through the handler, except when lat or lng is
     * null, in which case the listener is never called. Any exception, including a malformed
     * number or a null list from getFromLocation reaching !!, yields the unknown-address string
     * together with the original input strings.
     */
    fun getAddress(context: Context, lat: String?, lng: String?, listener: AddressListener) {
        Thread {
            if (lat != null && lng != null) {
                try {
                    // Coordinates are echoed back via Double.toString, so an input of "12.50" is
                    // reported as "12.5".
                    val latlng = LatLng(lat.toDouble(), lng.toDouble())
                    val gc = Geocoder(context.applicationContext, Locale.getDefault())
                    val locationList = gc.getFromLocation(latlng.latitude, latlng.longitude, 1)!!
                    if (locationList.isEmpty()) {
                        handler.post(Runnable { listener.resultAddress(context.getString(R.string.riding_navigation_unknown_address), latlng.latitude.toString(), latlng.longitude.toString()) })
                    } else if (locationList.size > 0) {
                        val featureName = locationList[0].featureName
                        // A null or empty featureName falls back to the unknown-address string.
                        val address = if (!TextUtils.isEmpty(featureName)) featureName else context.getString(R.string.riding_navigation_unknown_address)
                        handler.post(Runnable { listener.resultAddress(address, latlng.latitude.toString(), latlng.longitude.toString()) })
                    } else {
                        handler.post(Runnable { listener.resultAddress(context.getString(R.string.riding_navigation_unknown_address), latlng.latitude.toString(), latlng.longitude.toString()) })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    handler.post(Runnable { listener.resultAddress(context.getString(R.string.riding_navigation_unknown_address), lat.toString(), lng.toString()) })
                }

            }
        }.start()
    }

    /**
     * Infers installation from the presence of the package's Android/data folder on external
     * storage, not from the package manager.
     */
    private fun isInstallPackage(packageName: String): Boolean {
        return File(Environment.getExternalStorageDirectory(), "Android/data/$packageName").exists()
    }

    fun isGoogleMapInstalled(): Boolean {
        return isInstallPackage(PN_Google_MAP)
    }

    fun openGoogleNavi(context: Context, lat: Double?, lon: Double?, address: String?, type: Int = 0) {
        var intent: Intent
        // type 1 selects mode b and any other value mode w; for lat 1.5, lon 2.0 and type 1 the
        // URI is google.navigation:q=1.5,2.0&mode=b.
        val uri = Uri.parse("google.navigation:q=" + lat + "," + lon + "&mode=" + (if (type == 1) "b" else "w"))
        intent = Intent(Intent.ACTION_VIEW, uri)
        // Restricting the intent to the Maps package means startActivity throws
        // ActivityNotFoundException when no activity there handles the URI.
        intent.setPackage(PN_Google_MAP)
        context.startActivity(intent)
    }

    fun getLocationInfo(context: Context?, listener: LocationInfoListener) {
        // Declared before assignment so the callback lambda can refer to the client and stop it.
        var mLocationClient: LocationClient? = null
        mLocationClient = LocationClient(context, { locationCall ->
            if (locationCall != null) {
                // Stops updates as soon as the first non-null fix arrives; with a null context the
                // listener is then never called.
                mLocationClient?.stopLocation()
                if (context != null) {
                    getAddress(context, locationCall.lat.toString(), locationCall.lon.toString(), object : AddressListener {
                        override fun resultAddress(address: String, lat: String, lng: String) {
                            // Uses the fix's numeric coordinates, not the strings echoed back by
                            // getAddress.
                            val locationInfoBean = LocationInfo(locationCall.lat, locationCall.lon, address)
                            listener.resultInfo(locationInfoBean)
                            mLocationClient?.stopLocation()
                        }
                    })
                }
            }
        }, 3000L)
        mLocationClient?.startLocation()
    }

    /**
     * Sent as the key parameter of every Static Maps URL; mutable so callers can replace it.
     */
    var STATIC_MAP_KEY = "YOUR_GOOGLE_MAPS_API_KEY"

    private val STATIC_MAP_COLOR = "#53F363"
    private val PN_Google_MAP = "com.google.android.apps.maps"

    fun loadStatusMapView(context: Context, mapView: ImageView, jsonData: String?, startLatStr: String?, startLngStr: String?, endLatStr: String?, endLngStr: String?) {
        // A non-empty decoded path supplies the markers from its first and last points; otherwise
        // the string coordinates are parsed, with null meaning 0.0 and non-numeric text throwing
        // NumberFormatException.
        val ridePath = if (!TextUtils.isEmpty(jsonData)) PolyUtil.decode(jsonData) else null
        var startLatitude = 0.0
        var startLongitude = 0.0
        var endLatitude = 0.0
        var endLongitude = 0.0
        if (ridePath != null && ridePath.size > 0) {
            startLatitude = ridePath[0].latitude
            startLongitude = ridePath[0].longitude
            endLatitude = ridePath[ridePath.size - 1].latitude
            endLongitude = ridePath[ridePath.size - 1].longitude
        } else {
            startLatitude = if (startLatStr != null) startLatStr.toDouble() else 0.0
            startLongitude = if (startLngStr != null) startLngStr.toDouble() else 0.0
            endLatitude = if (endLatStr != null) endLatStr.toDouble() else 0.0
            endLongitude = if (endLngStr != null) endLngStr.toDouble() else 0.0
        }
        // View size is converted to dp and requested at scale 2; a view not yet laid out reports
        // 0, giving size 0x0.
        val url = getGoogleStaticMapURL(pxToDp(context, mapView.width), pxToDp(context, mapView.height),
                2, jsonData, startLatitude,
                startLongitude, endLatitude,
                endLongitude)
        Glide.with(context).load(url).into(mapView)
    }

    fun pxToDp(context: Context, px: Int): Int {
        val displayMetrics = context.resources.displayMetrics
        // Divides by xdpi/160, so with xdpi 320 the factor is 2 and 1080 px becomes 540.
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
    }

    private fun getGoogleStaticMapURL(width: Int?, height: Int?, scale: Int?, data: String?, startLatitude: Double?, startLongitude: Double?, endLatitude: Double?, endLongitude: Double?): Uri {
        val builder = Uri.parse("https://maps.googleapis.com/maps/api/staticmap").buildUpon()
        builder.appendQueryParameter("size", String.format(Locale.ENGLISH, "%dx%d", width, height))
        builder.appendQueryParameter("scale", String.format(Locale.ENGLISH, "%d", scale))
        builder.appendQueryParameter("format", "png")
        builder.appendQueryParameter("maptype", "roadmap")
        // The encoded polyline is sent unchanged in a weight-5 path of the marker color, and only
        // when data is non-empty.
        if (!TextUtils.isEmpty(data)) builder.appendQueryParameter("path", String.format("weight:5|color:%s|enc:%s", STATIC_MAP_COLOR, data))
        builder.appendQueryParameter("style", "feature:poi|visibility:off")
        // Two separate markers parameters label the start S and the end E; %f prints six decimals,
        // so 12.5 becomes 12.500000.
        builder.appendQueryParameter("markers", String.format(Locale.ENGLISH, "color:%s|label:S|%f,%f", STATIC_MAP_COLOR, startLatitude, startLongitude))
        builder.appendQueryParameter("markers", String.format(Locale.ENGLISH, "color:%s|label:E|%f,%f", STATIC_MAP_COLOR, endLatitude, endLongitude))
        builder.appendQueryParameter("key", STATIC_MAP_KEY)
        val url = builder.build()
        return url
    }
}
