/*
 * Maps the reply to a bind-device request onto an OnResultListener<BindResult>. onSuccessful reads
 * the integer "code" and branches: 200 parses the "data" object into a BindResult with Gson, while
 * 202, 203 and 300 each report a fixed string resource through onError. Any other code goes to
 * ExceptionHandler with the repository's context.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.google.gson.Gson
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.BindResult
import com.obmerix.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class BindDeviceCallback(private val listener: OnResultListener<BindResult>, private val repository: DeviceRepository, context: Context?) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "绑定设备 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            when (code) {
                200 -> {
                    val dataJsonObject = jsonObject.getJSONObject("data")
                    // Gson is handed the object's JSON text, so the field names in "data" must
                    // match BindResult's properties; a missing "data" key throws JSONException and
                    // ends in the catch below.
                    val deviceBean = Gson().fromJson(dataJsonObject.toString(), BindResult::class.java)
                    listener.onSuccess(deviceBean)
                }
                202 -> listener.onError(R.string.front_page_add_device_device_does_not_exist, null)
                203 -> listener.onError(R.string.front_page_add_device_lf_bind_checkwps, null)
                300 -> listener.onError(R.string.public_module_the_device_is_in_protected_mode, null)
                else -> ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
