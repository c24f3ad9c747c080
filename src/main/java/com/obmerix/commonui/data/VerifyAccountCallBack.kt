/*
 * Interprets the account-verification response. Code 200 with data 1 is success, and code 200 with
 * other data reports the unknown-error string. Code 202 reports the password error. Other codes go
 * to ExceptionHandler.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/****************************************
 * 功能说明: 验证账号
 *
 ***************************************/
class VerifyAccountCallBack(
    private val listener: OnResultListener<Int>,
    private val repository: PersonalRepository,
    context: Context
) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "验证账号 $jsonObject")
        try {
            when (val code = jsonObject.getInt("code")) {
                200 -> {
                    val data = jsonObject.getInt("data")
                    if (data == 1) {
                        listener.onSuccess(data)
                    } else {
                        listener.onError(R.string.public_module_unknown_error, null)
                    }
                }
                // 202 has its own branch ahead of else, so this request's wrong-password message
                // is shown instead of the ExceptionHandler path.
                202 -> {
                    listener.onError(R.string.personal_center_my_profile_pwd_err, null)
                }
                else -> {
                    ExceptionHandler.onFailure(repository.context, code, "PersonalRepository")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // Unlike the other callbacks here, a JSON failure also reaches the listener, as the
            // unknown-error string. So the caller always gets either onSuccess or onError once
            // onSuccessful runs.
            listener.onError(R.string.public_module_unknown_error, null)
        }
    }
}
