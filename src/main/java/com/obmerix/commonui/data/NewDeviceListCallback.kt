/*
 * Parses the reply to a device-list request into one TotalDeviceBean. Only code 200 reaches the
 * listener, with the whole "data" object deserialized by Gson. Other codes go to ExceptionHandler
 * with the repository's context.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.google.gson.Gson
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.TotalDeviceBean
import com.obmerix.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class NewDeviceListCallback(private val listener: OnResultListener<TotalDeviceBean>, private val repository: DeviceRepository, context: Context?) :
    MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "获取自己与分享的设备列表 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            when (code) {
                200 -> {
                    val dataJsonObject = jsonObject.getJSONObject("data")
                    // Gson fills TotalDeviceBean by matching the keys of "data" to its properties
                    // and ignores keys with no matching property; a missing "data" key throws
                    // JSONException, which the catch only prints.
                    val allDeviceBean = Gson().fromJson(dataJsonObject.toString(), TotalDeviceBean::class.java)
                    listener.onSuccess(allDeviceBean)
                }

                else -> ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
