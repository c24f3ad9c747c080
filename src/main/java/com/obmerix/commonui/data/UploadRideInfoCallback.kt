/*
 * Turns the JSON reply to a ride-info upload into a listener callback: code 200 clears this
 * device's stored record id and passes the code to onSuccess, 300 sends an unknown-error string
 * resource to onError, and any other code goes to ExceptionHandler.
 */
package com.obmerix.commonui.data

import android.content.Context

import com.obmerix.commonui.R
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.SpUtils

import org.json.JSONException
import org.json.JSONObject

class UploadRideInfoCallback(
    private val imei: String,
    private val listener: OnResultListener<Int>, private val repository: DeviceRepository,
    context: Context
) :
    MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "上传骑行信息 $jsonObject")
        try {
            when (val code = jsonObject.getInt("code")) {
                200 -> {
                    // The key is the IMEI with "recordId" appended, so each device has its own
                    // entry; it is cleared only after a 200 reply.
                    SpUtils.putNotSp(imei + "recordId", "")
                    listener.onSuccess(code)
                }
                300->{
                    listener.onError(R.string.public_module_unknown_error,null)
                }
                else -> {
                    ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
                }
            }
        } catch (e: JSONException) {
            // A missing or non-integer code ends here, and the listener gets no call.
            e.printStackTrace()
        }
    }
}
