/*
 * Turns the server's reply to an accessory add-or-edit request into a Boolean result. The body's
 * integer "code" is read, and only 200 calls the listener, with true. Transport failures go to
 * MyCallBack's onFailure unchanged, and a body without a readable "code" is printed and dropped.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class AccessoriesSaveCallback(private val listener: OnResultListener<Boolean>, context: Context?) :
    MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "添加修改配件 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            if (code == 200) {
                listener.onSuccess(true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onFailure(call: Call<JSONObject>, t: Throwable) {
        super.onFailure(call, t)
    }
}
