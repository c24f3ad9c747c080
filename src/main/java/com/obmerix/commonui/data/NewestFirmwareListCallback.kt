/*
 * Reads a firmware reply whose data is an array. On code 200 it turns the array into a list of
 * DeviceFirmwareVersionBean for the listener, and it sends other codes to ExceptionHandler with
 * the repository's context. It also overrides onFail, so a failed request reaches the listener's
 * onError.
 */
package com.obmerix.commonui.data

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.DeviceFirmwareVersionBean
import com.obmerix.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

internal class NewestFirmwareListCallback(
        private val listener: OnResultListener<ArrayList<DeviceFirmwareVersionBean>>,
        private val repository: DeviceRepository,
        context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "获取最新固件版本 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            if (code == 200) {
                val data = jsonObject.getJSONArray("data")
                val list: ArrayList<DeviceFirmwareVersionBean> = Gson().fromJson(data.toString(), object : TypeToken<ArrayList<DeviceFirmwareVersionBean>>() {}.type)
                listener.onSuccess(list)
            } else {
                ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Reports the failure with the generic request-error string and forwards the throwable, which
     * may be null.
     */
    override fun onFail(t: Throwable?) {
        listener.onError(R.string.public_module_request_error_text, t)
    }
}
