/*
 * Interprets the reply to a brand change on the device. Code 200 with data 1 calls onSuccess(1),
 * and code 200 with any other data gives the unknown-error string. Code 202 gives the
 * device-does-not-exist string, and remaining codes go to ExceptionHandler with the repository's
 * context. JSON read errors are only printed.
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

internal class SetEquipmentBrandCallback(
                                         private val listener: OnResultListener<Int>,
                                         private val repository: DeviceRepository,
                                         context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "修改品牌商 $jsonObject")
        try {
            val code: Int = jsonObject.getInt("code")
            when (code) {
                200 -> {
                    // getInt throws if data is missing or not numeric, so a 200 reply without data
                    // reaches no listener method.
                    val data = jsonObject.getInt("data")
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
