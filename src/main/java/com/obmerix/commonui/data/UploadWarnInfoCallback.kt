/*
 * Routes the JSON reply to a fault report to the listener. On code 200 the data object is parsed
 * with Gson into an ErrorCodeBean and passed to onSuccess. On 202 a device-does-not-exist string
 * resource id goes to onError. Every other code is handed to ExceptionHandler with the
 * repository's context.
 */
package com.obmerix.commonui.data

import android.content.Context

import com.google.gson.Gson
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.ErrorCodeBean
import com.obmerix.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

class UploadWarnInfoCallback(
    private val listener: OnResultListener<ErrorCodeBean>,
    private val repository: DeviceRepository,
    context: Context
) :
    MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "上报故障信息 $jsonObject")
        try {
            when (val code = jsonObject.getInt("code")) {
                200 -> {
                    // Despite its name this is a JSONObject; getJSONObject throws JSONException if
                    // data is absent or not an object, so onSuccess is skipped.
                    val dataObjectString = jsonObject.getJSONObject("data")
                    val errorInfo =
                        Gson().fromJson(dataObjectString.toString(), ErrorCodeBean::class.java)
                    listener.onSuccess(errorInfo)
                }
                202->{
                    listener.onError(R.string.front_page_add_device_device_does_not_exist,null)
                }
                else -> {
                    ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
