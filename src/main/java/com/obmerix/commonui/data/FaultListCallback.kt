/*
 * Turns the reply to a fault-list request into an ArrayList<ErrorCodeBean>. Code 200 parses the
 * "data" array with Gson, and 202 counts as success with an empty list, so callers can treat "no
 * faults" the same as a normal list. Other codes go to ExceptionHandler with the repository's
 * context.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.ErrorCodeBean
import com.obmerix.commonutils.utils.LogUtils
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

class FaultListCallback(private val listener: OnResultListener<ArrayList<ErrorCodeBean>>, private val repository: DeviceRepository, context: Context?) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "获取故障列表 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            when (code) {
                200 -> {
                    val dataJsonArray = jsonObject.getJSONArray("data")
                    // Each array element becomes an ErrorCodeBean by matching JSON keys to its
                    // fields; the TypeToken tells Gson the element type after generic erasure.
                    val errorCodeList: ArrayList<ErrorCodeBean> = Gson().fromJson<ArrayList<ErrorCodeBean>>(dataJsonArray.toString(), object : TypeToken<ArrayList<ErrorCodeBean?>?>() {}.type)
                    listener.onSuccess(errorCodeList)
                }
                // no faults: deliver an empty list
                202 -> {
                    val list = ArrayList<ErrorCodeBean>()
                    listener.onSuccess(list)
                }
                else -> ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
