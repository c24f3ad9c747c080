/*
 * Parses a kit-list reply. With code 200 the data array becomes an ArrayList of KitBean passed to
 * the listener's onSuccess, and any other code goes to ExceptionHandler with a tag. If code or
 * data is absent or mistyped, the JSONException is printed and the listener hears nothing.
 */
package com.obmerix.commonui.data

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.KitBean
import com.obmerix.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

internal class KitListCallback(
                               private val listener: OnResultListener<ArrayList<KitBean>>,
                               private val repository: DeviceRepository,
                               context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "套件列表 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            if (code == 200) {
                val list: ArrayList<KitBean> = Gson().fromJson(jsonObject.getJSONArray("data").toString(), object : TypeToken<ArrayList<KitBean>>() {}.type)
                listener.onSuccess(list)
            } else {
                // Uses repository.context, not the context handed to MyCallBack.
                ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
