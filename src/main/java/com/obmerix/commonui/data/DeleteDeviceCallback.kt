/*
 * Interprets the reply to a delete-device request and reports an Int to the listener. Code 200
 * counts as success only when "data" also equals 1. Any other value there, and code 300, become
 * onError calls with string resources, while the remaining codes go to ExceptionHandler with the
 * repository's context.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.obmerix.commonutils.R
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class DeleteDeviceCallback(private val listener: OnResultListener<Int>, private val repository: DeviceRepository, context: Context?) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "删除设备 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            when (code) {
                200 -> {
                    // the server returns 1 when the device was actually deleted
                    val result = jsonObject.getInt("data")
                    // For example, {"code":200,"data":0} reaches onError with the failed-to-delete
                    // message, not onSuccess.
                    if (result == 1) {
                        listener.onSuccess(result)
                    } else {
                        listener.onError(R.string.public_module_failed_to_delete, null)
                    }
                }
                300 -> listener.onError(R.string.public_module_no_delete_permission, null)
                else -> ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
