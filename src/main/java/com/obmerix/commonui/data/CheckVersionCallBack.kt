/*
 * Handles the version-check response. Code 200 parses data into a VersionBean for the listener.
 * Code 202 reports the already-latest-version message, but only when showError is set. Every other
 * code is passed to ExceptionHandler with the repository's context.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.google.gson.Gson
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.VersionBean
import com.obmerix.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/****************************************
 * 功能说明: 检测版本更新
 *
 ***************************************/
class CheckVersionCallBack(
    private val listener: OnResultListener<VersionBean>,
    private val showError: Boolean,
    private val repository: PersonalRepository,
    context: Context
) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "检测版本 $jsonObject")
        try {
            when (val code = jsonObject.getInt("code")) {
                200 -> {
                    val data = jsonObject.getJSONObject("data")
                    // If data is absent or is not an object, getJSONObject throws before Gson
                    // runs; the exception is caught and only printed below.
                    val bean = Gson().fromJson(data.toString(), VersionBean::class.java)
                    listener.onSuccess(bean)
                }
                202 -> {
                    // showError is the isShow flag from PersonalRepository.checkVersion. So a
                    // silent check that gets 202 ends with no listener call at all.
                    if (showError) {
                        listener.onError(R.string.transmission_settings_firmware_upgrade_already_the_latest_version, null)
                    }
                }
                else -> {
                    ExceptionHandler.onFailure(repository.context, code, "PersonalRepository")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
