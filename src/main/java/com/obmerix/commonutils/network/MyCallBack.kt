/*
 * Retrofit callback base for JSONObject responses. It dismisses the optional progress dialog and
 * stores any server timestamp. It then routes on the body's code to onSuccessful, onFail, a replay
 * of the call, or a token refresh followed by a replay. Which handler gets failures is decided by
 * the flags given to isShow.
 */
package com.obmerix.commonutils.network

import android.content.Context
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.SpUtils
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class MyCallBack(private val context: Context?) : Callback<JSONObject> {
    private var isProgress = false
    private var isShowError = false

    /**
     * Shows the dialog at once when isProgress is true, so call it just before enqueueing. It
     * returns this for chaining, for example callback.isShow(true, false).
     */
    fun isShow(isProgress: Boolean, isShow: Boolean): MyCallBack {
        if (isProgress) {
            RequestDialog.show(context)
        }
        this.isProgress = isProgress
        this.isShowError = isShow
        return this
    }

    override fun onResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
        handlerResponse(call,response)
    }

    override fun onFailure(call: Call<JSONObject>, t: Throwable) {
        handlerFailure(t)
    }

    private fun handlerResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
        if (isProgress && context != null) {
            RequestDialog.dismiss(context)
        }
        val body = response.body()
        if (body != null) {
            try {
                // A missing or non-integer code throws JSONException and ends in onFail(e) below.
                val result = body.getInt("code")
                // The timestamp is stored before dispatch, so non-success codes update it too.
                if (body.has("timeStamp")) {
                    val encryptTimestamp = body.getLong("timeStamp")
                    SpUtils.putNotSp("encrypt_timestamp", encryptTimestamp)
                    HttpBean.setTimestamp(encryptTimestamp)
                }
                when (result) {
                    209 -> onFail(null)
                    // Replays a fresh copy of the call, and its outcome passes through this method
                    // again.
                    106 -> requestReset(call)
                    105 -> reFreshToken(call)//105 = 刷新token
                    // These codes only show a toast; neither onSuccessful nor onFail runs.
                    120, 121 -> {
                        if (body.has("msg")) Kit.showErrorToast(body.getString("msg"))
                    }
                    else -> onSuccessful(body)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                onFail(e)
            }

        } else {
            // A null body, as on an unsuccessful HTTP status, goes to ExceptionHandler or to
            // onFail.
            if (isShowError) {
                ExceptionHandler.onFailure(context, 500, "")
            } else {
                onFail(null)
            }
        }
    }

    private fun handlerFailure(t: Throwable) {
        if (isProgress && context != null) {
            RequestDialog.dismiss(context)
        }
        if (isShowError) {
            ExceptionHandler.serviceError(context, t)
        } else {
            onFail(t)
        }
    }

    abstract fun onSuccessful(jsonObject: JSONObject)

    private fun requestReset(call: Call<JSONObject>) {
        // clone is needed because a Retrofit Call can be executed only once.
        call.clone().enqueue(object : Callback<JSONObject> {
            override fun onResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
                handlerResponse(call,response)
            }

            override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                handlerFailure(t)
            }
        })
    }

    private fun reFreshToken(call: Call<JSONObject>) {
        // If the refresh succeeds, the original call is replayed; if it fails, the error goes to
        // onFail and bypasses ExceptionHandler.
        HandlerRefreshToken.refreshToken(context, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                requestReset(call)
            }

            override fun onError(id: Int, e: Throwable?) {
                onFail(e)
            }
        })
    }

    /**
     * Does nothing by default; subclasses override it to react to failures.
     */
    open fun onFail(t: Throwable?) {

    }

    companion object {
        private const val TAG = "MyCallBack"
    }
}
