/*
 * Looks up a device by MAC address and delivers a DeviceBean. Code 200 yields a bean even without
 * "data", 202 and 203 report string-resource errors, and other codes go to ExceptionHandler. A
 * JSONException from the outer block is also reported as device-not-found.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.google.gson.Gson
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class InfoByMacCallback(private val listener: OnResultListener<DeviceBean>, private val repository: DeviceRepository, context: Context?) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "根据mac获取设备信息 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            when (code) {
                200 -> {
                    // falls back to an empty object when "data" is missing
                    var dataJsonObject = JSONObject()
                    try {
                        dataJsonObject = jsonObject.getJSONObject("data")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val deviceBean = Gson().fromJson(dataJsonObject.toString(), DeviceBean::class.java)
                    listener.onSuccess(deviceBean)
                }
                202 -> listener.onError(R.string.front_page_add_device_device_does_not_exist, null)
                203 -> listener.onError(R.string.front_page_add_device_lf_bind_checkwps, null)
                else -> ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            // Because the "data" lookup has its own catch, only reading "code" can raise
            // JSONException among the steps above.
            listener.onError(R.string.front_page_add_device_device_does_not_exist, null)
            e.printStackTrace()
        }
    }
}
