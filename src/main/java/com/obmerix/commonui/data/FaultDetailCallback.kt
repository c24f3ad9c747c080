/*
 * Reads the reply to a fault-detail request and hands one ErrorCodeBean to the listener. Code 200
 * deserializes the "data" object with Gson. Any other code is passed to ExceptionHandler with the
 * repository's context, and the listener is not called.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.google.gson.Gson
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.ErrorCodeBean
import com.obmerix.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class FaultDetailCallback(private val listener: OnResultListener<ErrorCodeBean>, private val repository: DeviceRepository, context: Context?) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "获取故障信息 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            when (code) {
                200 -> {
                    // getJSONObject throws JSONException when "data" is absent or not an object,
                    // so such a 200 reply ends in the catch without a result.
                    val errorCodeBean = Gson().fromJson(jsonObject.getJSONObject("data").toString(), ErrorCodeBean::class.java)
                    listener.onSuccess(errorCodeBean)
                }
                else -> ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
