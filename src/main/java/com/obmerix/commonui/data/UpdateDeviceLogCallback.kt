/*
 * Handles the log-upload reply. Only code 200 calls the listener, passing the msg text. Other
 * codes and JSON read errors produce no listener call, and ExceptionHandler is not used.
 */
package com.obmerix.commonui.data

import android.content.Context

import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

internal class UpdateDeviceLogCallback(
        private val listener: OnResultListener<String>,
        context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "上传日志的接口定义 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            if (code == 200) {
                // Success carries msg, not data.
                val msg = jsonObject.getString("msg")
                listener.onSuccess(msg)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
