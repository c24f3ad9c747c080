/*
 * Handles the reply of the newer fault-report call, whose data is a list. On 200 the data array is
 * parsed by Gson into an ArrayList of ErrorCodeBean and passed to onSuccess. On 202 the
 * device-does-not-exist text goes to onError. Other codes go to ExceptionHandler.
 */
package com.obmerix.commonui.data

import android.content.Context

import com.google.gson.Gson
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultStringListener
import com.obmerix.commonutils.network.bean.ErrorCodeBean
import com.obmerix.commonutils.utils.LogUtils

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class UploadWarnInfoNewCallback(
    private val listener: OnResultStringListener<ArrayList<ErrorCodeBean>>,
    private val repository: DeviceRepository,
    context: Context
) :
    MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "上报故障信息新接口20240110 $jsonObject")
        try {
            when (val code = jsonObject.getInt("code")) {
                200 -> {
                    val dataObjectString = jsonObject.getJSONArray("data")
                    val errorInfo =
                        Gson().fromJson<ArrayList<ErrorCodeBean>>(dataObjectString.toString(), UploadWarnInfoNewListType().type)
                    listener.onSuccess(errorInfo)
                }

                202->{
                    // This listener takes message text rather than a resource id, so the string is
                    // resolved here through the repository context.
                    listener.onError(repository.context.getString(R.string.front_page_add_device_device_does_not_exist),null)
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
