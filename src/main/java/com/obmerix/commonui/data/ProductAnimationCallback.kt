/*
 * Handles the product-animation reply. On code 200 Gson maps the data object onto MainPageBean and
 * passes it to the listener, while other codes go to ExceptionHandler, tagged DeviceRepository,
 * using the repository's context. A JSONException from a missing code or a non-object data field
 * is printed, and the listener is not called.
 */
package com.obmerix.commonui.data

import android.content.Context

import com.google.gson.Gson
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.MainPageBean
import com.obmerix.commonutils.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

internal class ProductAnimationCallback(
                                        private val listener: OnResultListener<MainPageBean>,
                                        private val repository: DeviceRepository,
                                        context: Context
) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "获取产品动画 $jsonObject")
        try {
            // org.json's getInt also accepts a numeric string such as "200".
            val code = jsonObject.getInt("code")
            if (code == 200) {
                val data = jsonObject.getJSONObject("data")
                val bean: MainPageBean = Gson().fromJson(data.toString(), MainPageBean::class.java)
                listener.onSuccess(bean)
            } else {
                ExceptionHandler.onFailure(repository.context, code, "DeviceRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
