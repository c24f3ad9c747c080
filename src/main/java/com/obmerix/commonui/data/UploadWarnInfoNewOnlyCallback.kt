/*
 * Logs the reply to the device-only fault report. It has no listener, so apart from the log, the
 * only effect is a printed stack trace when the code cannot be read.
 */
package com.obmerix.commonui.data

import android.content.Context

import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

class UploadWarnInfoNewOnlyCallback( context: Context) :
    MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "上报故障信息新接口(仅设备信息) $jsonObject")
        try {
            // 仅读取返回码，结果不做处理
            jsonObject.getInt("code")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
