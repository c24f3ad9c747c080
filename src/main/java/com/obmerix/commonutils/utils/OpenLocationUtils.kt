/*
 * Checks whether the device can provide location and turns coordinates into an address.
 * isOpenLocation calls the private provider check. When neither the GPS nor the network provider
 * is enabled, it shows a dialog whose confirm button opens the system location settings.
 * getCurrentLocation returns the passive provider's last cached fix, but only when coarse location
 * permission is granted. getAddress reverse-geocodes a latitude and longitude to the first match.
 * No state is kept between calls.
 */
package com.obmerix.commonutils.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.util.Log
import com.obmerix.commonutils.R
import java.io.IOException

object OpenLocationUtils {

    //检查位置服务
    fun isOpenLocation(context: Context): Boolean {
        //没打开位置服务
        if (!isOpenLocService(context)) {
            //创建AlertDialog提示用户设置
            val serviceSetting = android.app.AlertDialog.Builder(context).apply {
                //设置提示标题
                setTitle(context.getString(R.string.public_module_hint))

                //设置提示内容
                setMessage(context.getString(R.string.log_in_open_location_hint))

                //设置确认按钮
                setPositiveButton(context.getString(R.string.public_module_zl_set_sure)) { dialog, which ->
                    gotoLocServiceSettings(context)

                    // The settings screen is launched before the dialog is dismissed, so the user
                    // leaves the app with the dialog closed.
                    dialog.dismiss()
                }

                //设置取消按钮
                setNegativeButton(context.getString(R.string.public_module_zl_set_qx)) { dialog, which ->
                    dialog.dismiss()
                }
            }.create()

            // show() does not wait for the user, so false is returned at once and the caller is
            // not told whether settings were changed.
            serviceSetting.show()

            return false
        }

        return true
    }

    /**
     * 跳转到设置界面
     */
    private fun gotoLocServiceSettings(context: Context) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // NEW_TASK lets startActivity work from a non-Activity context such as the application
        // context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * 是否打开位置服务
     */
    private fun isOpenLocService(context: Context?): Boolean {
        // A null context skips the check and falls through to false, so it counts as location
        // being off.
        context?.let {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            //gps定位
            val isGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            //网络定位
            val isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            //任意开启一个即可
            if (isGPSProvider || isNetWorkProvider) {
                return true
            }
        }

        return false
    }

    /**
     * 获取当前地址位置
     */
    fun getCurrentLocation(context: Context?): Location? {
        var location: Location? = null
        // location stays null when context is null or permission is denied, and both cases are
        // logged as a failure below.
        context?.let {
            //检查权限
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                //获取最近的定位信息
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
            }
        }

        if (location != null) {
            Log.i("GPS: ", "获取位置信息成功")
            Log.i("GPS: ", "经度：" + location!!.latitude)
            Log.i("GPS: ", "纬度：" + location!!.longitude)
        } else {
            Log.i("GPS: ", "获取位置信息失败")
        }

        return location
    }

    /**
     * 通过经纬度获取地址
     */
    fun getAddress(context: Context?, latitude: Double, longitude: Double): Address? {
        // Throws NullPointerException on a null context, while the other methods treat null as a
        // miss.
        val geocoder = Geocoder(context!!)

        var addresses: List<Address>? = null
        try {
            // At most one result is requested; an IOException is printed and leaves addresses
            // null, so null is returned.
            addresses = geocoder.getFromLocation(latitude, longitude, 1)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Gives the single requested match, or null when the lookup failed or found nothing.
        return if (addresses != null && !addresses.isEmpty() && addresses.size > 0) {
            addresses[0]
        } else null
    }
}
