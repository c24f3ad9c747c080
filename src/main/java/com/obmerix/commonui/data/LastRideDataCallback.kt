/*
 * Fetches the most recent ride record and delivers it as a LastRideDataBean. Code 200 deserializes
 * the "data" object, 202 delivers a bean built with its no-argument constructor, and other codes
 * go to ExceptionHandler with the repository's context.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.google.gson.Gson
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.LastRideDataBean
import com.obmerix.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class LastRideDataCallback(private val listener: OnResultListener<LastRideDataBean>, private val repository: DeviceRepository, context: Context?) :
    MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "获取最近一条骑行数据 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            when (code) {
                200 -> {
                    val dataJsonObject = jsonObject.getJSONObject("data")
                    val lastRideDataBean = Gson().fromJson(dataJsonObject.toString(), LastRideDataBean::class.java)
                    listener.onSuccess(lastRideDataBean)
                }
                // no ride data yet: deliver an empty bean
                202 -> {
                    // Callers receive a non-null bean in both success branches, so an empty record
                    // is told apart by its field values, not by null.
                    val bean = LastRideDataBean()
                    listener.onSuccess(bean)
                }
                else -> ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
