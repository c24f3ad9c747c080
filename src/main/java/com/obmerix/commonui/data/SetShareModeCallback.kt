/*
 * Maps the reply to a share-mode change onto the listener by code alone, without reading data.
 * Code 200 succeeds, 203 and 202 each map to their own string resource, and any other code goes to
 * ExceptionHandler with the repository's context.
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

internal class SetShareModeCallback(
                                    private val listener: OnResultListener<Int>,
                                    private val repository: DeviceRepository,
                                    context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "设备分享模式 $jsonObject")
        try {
            val code: Int = jsonObject.getInt("code")
            when (code) {
                // The value delivered is the code itself, so a success always carries 200.
                200 -> listener.onSuccess(code)
                203 -> listener.onError(R.string.front_page_add_device_lf_bind_checkwps, null)
                202 -> listener.onError(R.string.front_page_add_device_device_does_not_exist, null)
                else -> ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
