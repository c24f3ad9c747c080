/*
 * Turns a gear-list reply into GearMaxBean objects for the listener and, when code is 200 and the
 * array is non-empty, saves the raw array text under a key chosen by gearMode. Other codes and
 * malformed fields end without any listener call.
 */
package com.obmerix.commonui.data

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.GearMaxBean
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.SpUtils

import org.json.JSONException
import org.json.JSONObject

internal class GearListCallback(
                                private val listener: OnResultListener<ArrayList<GearMaxBean>>,
                                private val gearMode: Int,
                                context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "获取产品上行值 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            if (code == 200) {
                val list: ArrayList<GearMaxBean> = Gson().fromJson(jsonObject.getJSONArray("data").toString(), object : TypeToken<ArrayList<GearMaxBean>>() {}.type)
                listener.onSuccess(list)
                // This runs after the listener returns. An empty array such as "[]" still yields
                // onSuccess with a zero-size list, but the earlier stored value for that key stays
                // untouched.
                if (list.size > 0) {
                    // Gear mode 1 is the front derailleur, anything else the rear one
                    SpUtils.putSp(if (gearMode == 1) "front_derailleur" else "rear_derailleur", jsonObject.getJSONArray("data").toString())
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
