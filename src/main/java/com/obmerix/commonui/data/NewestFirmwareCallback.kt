/*
 * Reads the newest-firmware reply, where data is a single JSON object. On code 200 Gson maps it
 * onto DeviceFirmwareVersionBean and the listener receives it. Any other code is passed to
 * ExceptionHandler with the repository's context. A missing or non-object field ends in a printed
 * JSONException without a listener call.
 */
package com.obmerix.commonui.data

import android.content.Context

import com.google.gson.Gson
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.DeviceFirmwareVersionBean
import com.obmerix.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

internal class NewestFirmwareCallback(
        private val listener: OnResultListener<DeviceFirmwareVersionBean>,
        private val repository: DeviceRepository,
        context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "获取最新固件版本 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            if (code == 200) {
                // getJSONObject throws if data is an array or null, and the catch below absorbs
                // that.
                val data = jsonObject.getJSONObject("data")
                val bean: DeviceFirmwareVersionBean = Gson().fromJson(data.toString(), DeviceFirmwareVersionBean::class.java)
                listener.onSuccess(bean)
            } else {
                ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
