/*
 * Interprets the profile-edit response. Only code 200 with data 1 is success, and it passes 1 to
 * onSuccess. Code 200 with other data reports fail-to-edit. Any other code is handed to
 * ExceptionHandler with the repository's context.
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
 * 功能说明: 修改用户信息
 *
 ***************************************/
class ModifyUserInfoCallBack(
    private val listener: OnResultListener<Int>,
    private val repository: PersonalRepository,
    context: Context
) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "修改用户信息 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            if (code == 200) {
                // Example: {"code":200,"data":0} reports public_module_fail_to_edit. A response
                // without data throws, is printed, and reaches no listener method.
                val data = jsonObject.getInt("data")
                if (data == 1) {
                    listener.onSuccess(data)
                } else {
                    listener.onError(R.string.public_module_fail_to_edit, null)
                }
            } else {
                ExceptionHandler.onFailure(repository.context, code, "PersonalRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
