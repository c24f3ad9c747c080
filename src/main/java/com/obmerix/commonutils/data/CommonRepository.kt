/*
 * Runs two asynchronous network calls on the same BaseApi client and reports results through
 * listener callbacks rather than return values. The config-key call checks the reply's code,
 * decrypts the data string with AESUtil and parses it into a list. The upload call builds a JSON
 * body from its arguments and returns the reply's msg. Callbacks fire after the method has
 * returned, from MyCallBack.onSuccessful.
 */
package com.obmerix.commonutils.data

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmerix.commonutils.network.BaseApi
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.OnResultStringListener
import com.obmerix.commonutils.network.RetrofitHttp
import com.obmerix.commonutils.network.bean.ConfigKeyBean
import com.obmerix.commonutils.utils.AESUtil
import com.obmerix.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

/**
 * 公共仓库（资源管理层）
 */
class CommonRepository(private val context: Context) {
    companion object {
        private const val TAG = "CommonRepository"
    }

    /**
     * 获取Config(加密状态) 获取配置Key
     */
    fun getConfigKey(listener: OnResultStringListener<ArrayList<ConfigKeyBean>>) {
        RetrofitHttp.getS3Retrofit(0).create(BaseApi::class.java).getConfigKey("WHEEL.TOP")
            .enqueue(object : MyCallBack(context) {
                override fun onSuccessful(jsonObject: JSONObject) {
                    LogUtils.i(TAG, "获取配置Key(加密状态) $jsonObject")
                    try {
                        // The code chooses the outcome. 200 decrypts and parses the data. 500
                        // passes msg to onError. Any other code, for example 401, goes to
                        // ExceptionHandler.onFailure, and the listener gets no callback.
                        when (val code = jsonObject.getInt("code")) {
                            200 -> {
                                val decryptData =
                                    AESUtil.aesDecrypt(jsonObject.getString("data"), AESUtil.PHONE_KEY)
                                LogUtils.i(TAG, "获取配置Key(解密状态) $decryptData")
                                var list: ArrayList<ConfigKeyBean> = arrayListOf()
                                // The anonymous TypeToken keeps the generic element type, so Gson
                                // builds ConfigKeyBean items and not plain maps. The empty list
                                // made just above is replaced here.
                                list = Gson().fromJson(
                                    decryptData,
                                    object : TypeToken<ArrayList<ConfigKeyBean>>() {}.type
                                )
                                listener.onSuccess(list)
                            }
                            500 -> listener.onError(jsonObject.getString("msg"), null)
                            else -> ExceptionHandler.onFailure(context, code, TAG)
                        }
                    } catch (e: JSONException) {
                        // A missing or mistyped field ends here and is passed to listener.onError.
                        e.printStackTrace()
                        listener.onError(e.toString(), null)
                    }
                }
            }.isShow(false, true))
    }

    /**
     * ops上传测试数据
     */
    fun testAddRecord(
        packageName: String,
        phone: String,
        email: String, duration: String, listener: OnResultListener<String>
    ) {
        val jsonObject = JSONObject()
            .apply {
                put("packageName", packageName)
                // Phone and email are added only when they are non-empty, so null and "" both
                // leave the key out of the body. Package name and duration are always sent.
                if (!TextUtils.isEmpty(phone)) {
                    put("phone", phone)
                }
                if (!TextUtils.isEmpty(email)) {
                    put("email", email)
                }
                put("duration", duration)
            }

        RetrofitHttp.getS3Retrofit(0).create(BaseApi::class.java)
            .testAddRecord(jsonObject.toString())
            .enqueue(object : MyCallBack(context) {
                override fun onSuccessful(jsonObject: JSONObject) {
                    LogUtils.i(TAG, "ops上传测试数据 $jsonObject")
                    try {
                        // A reply without msg throws JSONException, which is only printed. In that
                        // case the listener receives no callback.
                        listener.onSuccess(jsonObject.getString("msg"))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // This override only delegates to MyCallBack's own failure handling, so the
                // listener is not told about transport failures.
                override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                    super.onFailure(call, t)
                }
            }.isShow(false, false))
    }
}
