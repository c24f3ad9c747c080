/*
 * Handles the start-ride reply. Code 200 passes the data field as a String to the listener, 300
 * gives the unknown-error string, and other codes go to ExceptionHandler with the repository's
 * context. JSON errors are printed without a listener call.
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

internal class StartRideCallback(
                                 private val listener: OnResultListener<String>,
                                 private val repository: DeviceRepository,
                                 context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "开始骑行 $jsonObject")
        try {
            val code: Int = jsonObject.getInt("code")
            when (code) {
                200 -> {
                    // getString coerces a non-string value, so a numeric data of 42 arrives as
                    // "42". A missing data field throws.
                    val data = jsonObject.getString("data")
                    listener.onSuccess(data)
                }
                300 -> listener.onError(R.string.public_module_unknown_error, null)
                else -> ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
