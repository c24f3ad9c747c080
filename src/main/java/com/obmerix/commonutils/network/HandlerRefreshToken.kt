package com.obmerix.commonutils.network

import android.content.Context
import com.obmerix.commonutils.utils.SpUtils
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

/**
 * Refreshes the token using Retrofit instance 0.
 */
object HandlerRefreshToken {
    /**
     * listener.onSuccess is called only when the response code is 200. Any other code goes to
     * ExceptionHandler with an empty message and then to listener.onError, as do a missing code,
     * data or token key (JSONException) and a failed request.
     */
    fun refreshToken(context: Context?, listener: OnResultListener<String>) {
        RetrofitHttp.getRetrofit(0).create(
            Api::  class.java
        ).refreshToken().enqueue(object :
            MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                try {
                    when (val resultCode = jsonObject.getInt("code")) {
                        200 -> {
                            val token = jsonObject.getJSONObject("data").getString("token")
                            // Storage and HttpBean are both updated before the listener runs, so a
                            // retry started from onSuccess already sees the new token.
                            SpUtils.putSp("sp_token", token)
                            HttpBean.token = token
                            listener.onSuccess(token)
                        }
                        else -> {
                            ExceptionHandler.onFailure(context, resultCode, "")
                            listener.onError(resultCode, null)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    listener.onError(-1, e)
                }

            }

            override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                super.onFailure(call, t)
                listener.onError(-1, t)
            }

            override fun onFail(t: Throwable?) {
                listener.onError(-1, t)
            }

        }.isShow(false,true))
    }
}
