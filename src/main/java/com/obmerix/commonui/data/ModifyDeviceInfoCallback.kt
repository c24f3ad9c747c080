/*
 * Interprets the reply to a device-info change, mapping the server code and data flag onto the Int
 * listener. Code 200 counts as success only when data equals 1. Code 202 and all other codes take
 * separate error paths, and a JSON read failure ends in a printed stack trace with no listener
 * call.
 */
package com.obmerix.commonui.data

import android.content.Context

import com.obmerix.commonui.R
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

internal class ModifyDeviceInfoCallback(
                                        private val listener: OnResultListener<Int>,
                                        private val repository: DeviceRepository,
                                        context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "修改设备信息 $jsonObject")
        try {
            val code: Int = jsonObject.getInt("code")
            when (code) {
                200 -> {
                    val data = jsonObject.getInt("data")
                    // For example, {"code":200,"data":0} gives onError with the unknown-error
                    // string, while data 1 gives onSuccess(1).
                    if (data == 1) {
                        listener.onSuccess(data)
                    } else {
                        listener.onError(R.string.public_module_unknown_error, null)
                    }
                }
                202 -> listener.onError(R.string.front_page_add_device_device_does_not_exist, null)
                else -> ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
