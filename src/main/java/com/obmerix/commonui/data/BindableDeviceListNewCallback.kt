/*
 * Handles the reply to a bindable-device list request with the same branching as
 * BindableDeviceListCallback. Code 200 parses "data" as an array of DeviceBean, 202 delivers an
 * empty list, and any other code goes to ExceptionHandler through the repository's context.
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

class BindableDeviceListNewCallback(private val listener: OnResultListener<ArrayList<DeviceBean>>, private val repository: DeviceRepository, context: Context?) :
    MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "获取可绑定设备列表 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            when (code) {
                200 -> {
                    val dataJsonArray = jsonObject.getJSONArray("data")
                    // The type argument of fromJson is inferred from the declared variable, and
                    // the TypeToken gives Gson the element type at runtime. A "data" value that is
                    // not an array makes getJSONArray throw, and the catch only prints it.
                    val deviceBeanList: ArrayList<DeviceBean> = Gson().fromJson(dataJsonArray.toString(), object : TypeToken<ArrayList<DeviceBean?>?>() {}.type)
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
