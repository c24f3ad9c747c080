/*
 * Reports a role change. Codes 200 and 300 both reach onSuccess, and the value passed is the code
 * itself. Any other code, or any JSON failure, ends without a listener call.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/****************************************
 * 功能说明: 角色身份更改
 *
 ***************************************/
class UpdateUserRoleCallBack(
    private val listener: OnResultListener<Int>,
    context: Context
) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "角色身份更改成功 $jsonObject")
        try {
            when (val code = jsonObject.getInt("code")) {
                200, 300 -> {
                    // Example: {"code":300} calls onSuccess(300), and {"code":500} calls nothing.
                    listener.onSuccess(code)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
