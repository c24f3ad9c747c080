/*
 * On code 200 it stores the raw user JSON under SP_USER_INFO, then parses it into a User. It saves
 * that User through AccountManagement and only then hands it to the listener. Other codes go to
 * ExceptionHandler with the repository's context.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.google.gson.Gson
import com.obmerix.commonui.network.AccountManagement
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.User
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.SpUtils
import org.json.JSONException
import org.json.JSONObject

/****************************************
 * 功能说明: 获取用户信息
 *
 ***************************************/
class UserInfoCallBack(
    private val listener: OnResultListener<User>,
    private val repository: PersonalRepository,
    context: Context
) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "获取用户信息 $jsonObject")
        try {
            when (val code = jsonObject.getInt("code")) {
                200 -> {
                    val gson = Gson()
                    val data = jsonObject.getJSONObject("data")

                    // The raw string is written before Gson parsing, so it is stored even if the
                    // later steps throw.
                    SpUtils.putSp("SP_USER_INFO", data.toString())

                    val userInfo = gson.fromJson(data.toString(), User::class.java)
                    // saveUserInfo runs before onSuccess, so it has already been called by the
                    // time the listener receives the User.
                    AccountManagement.saveUserInfo(userInfo)
                    listener.onSuccess(userInfo)
                }
                else -> ExceptionHandler.onFailure(repository.context, code, "PersonalRepository")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
