package com.obmerix.map.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log

/**
 * Location on Android's LocationManager: after startLocation, every fix from the GPS and network
 * providers (at most one each interval) goes to the callback on the main thread, until
 * stopLocation. Without the location permission the callback gets null once.
 */
class LocationClient(
    context: Context?,
    private val callback: (LocationCall?) -> Unit,
    private val intervalMs: Long
) {
    private val locationManager =
        context?.applicationContext?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            callback(LocationCall(location))
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    @SuppressLint("MissingPermission")
    fun startLocation() {
        val manager = locationManager ?: return callback(null)
        try {
            for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                if (manager.allProviders.contains(provider)) {
                    manager.requestLocationUpdates(provider, intervalMs, 0f, listener, Looper.getMainLooper())
                }
            }
        } catch (e: SecurityException) {
            Log.e(TAG, "startLocation: ${e.message}")
            callback(null)
        }
    }

    fun stopLocation() {
        locationManager?.removeUpdates(listener)
    }

    companion object {
        private const val TAG = "LocationClient"
    }
}
