/*
 * Converts the reply to a bindable-device list request into an ArrayList<DeviceBean> for the
 * listener. The integer "code" picks the path: 200 parses the "data" array, and 202 is treated as
 * a successful empty result. Other codes are handed to ExceptionHandler with the repository's
 * context, so the listener gets no call for them.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.utils.LogUtils
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

class BindableDeviceListCallback(private val listener: OnResultListener<ArrayList<DeviceBean>>, private val repository: DeviceRepository, context: Context?) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "获取可绑定设备列表 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            when (code) {
                200 -> {
                    val dataJsonArray = jsonObject.getJSONArray("data")
                    // The anonymous TypeToken subclass keeps the element type past generic
                    // erasure, so Gson builds DeviceBean objects rather than generic maps.
                    val deviceBeanList: ArrayList<DeviceBean> = Gson().fromJson<ArrayList<DeviceBean>>(dataJsonArray.toString(), object : TypeToken<ArrayList<DeviceBean?>?>() {}.type)
                    listener.onSuccess(deviceBeanList)
                }
                // no bindable devices: deliver an empty list
                202 -> {
                    val list = ArrayList<DeviceBean>()
                    listener.onSuccess(list)
                }
                else -> ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
