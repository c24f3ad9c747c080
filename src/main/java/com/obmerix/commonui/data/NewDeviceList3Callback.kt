/*
 * Handles the device-list reply. On code 200 it stores the raw data array under SP_DEVICE_LIST,
 * then parses the same text into DeviceBean objects for the listener. Other codes go to
 * ExceptionHandler with the repository's context. Missing or mistyped code or data fields are
 * caught as JSONException and printed.
 */
package com.obmerix.commonui.data

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.SpUtils

import org.json.JSONException
import org.json.JSONObject

internal class NewDeviceList3Callback(
        private val listener: OnResultListener<ArrayList<DeviceBean>>,
        private val repository: DeviceRepository,
        context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "获取自己与分享的设备列表 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            if (code == 200) {
                // The array is serialized once, and the same string is both stored and parsed, so
                // the cache and the delivered list come from identical text.
                val s = jsonObject.getJSONArray("data").toString()
                // Cache the raw device list before parsing it
                SpUtils.putSp("SP_DEVICE_LIST", s)
                val list: ArrayList<DeviceBean> = Gson().fromJson(s, object : TypeToken<ArrayList<DeviceBean>>() {}.type)
                listener.onSuccess(list)
            } else {
                ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
