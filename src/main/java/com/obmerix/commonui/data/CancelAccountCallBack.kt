/*
 * Maps the account-cancellation response onto the listener. Code 200 with data 1 is success. Code
 * 200 with any other data, and code 300, each become their own error string resource. Every
 * remaining code goes to ExceptionHandler.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.obmerix.commonutils.R
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/****************************************
 * 功能说明: 注销账号
 *
 ***************************************/
class CancelAccountCallBack(
    private val listener: OnResultListener<Int>,
    private val repository: PersonalRepository,
    context: Context
) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "注销账号 $jsonObject")
        try {
            when (val code = jsonObject.getInt("code")) {
                200 -> {
                    // getInt throws JSONException when data is missing or not numeric. The catch
                    // below only prints it, so the listener then gets no call at all.
                    val data = jsonObject.getInt("data")
                    if (data == 1) {
                        listener.onSuccess(data)
                    } else {
                        listener.onError(R.string.public_module_failed_to_delete, null)
                    }
                }
                300 -> {
                    listener.onError(R.string.public_module_no_delete_permission, null)
                }
                else -> {
                    // repository.context is the same Context that PersonalRepository passed to
                    // this callback's constructor.
                    ExceptionHandler.onFailure(repository.context, code, "PersonalRepository")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
