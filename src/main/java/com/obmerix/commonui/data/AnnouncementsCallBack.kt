/*
 * Turns the announcements response into a list of InfosBean and hands it to the listener. Only
 * code 200 reaches the listener. Any other code, or a failed JSON lookup such as a missing code or
 * data key, ends with the exception printed and no listener call.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.google.gson.Gson
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.InfosBean
import com.obmerix.commonutils.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

/****************************************
 * 功能说明: 获取公告
 *
 ***************************************/
class AnnouncementsCallBack(
    private val listener: OnResultListener<ArrayList<InfosBean>>,
    context: Context
) : MyCallBack(context) {

    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("PersonalRepository", "获取公告展示 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            if (code == 200) {
                val jsonArray = jsonObject.getJSONArray("data")
                // Gson parses the data array's text through AnnouncementsTypeToken, which keeps
                // the generic InfosBean element type. An empty array gives an empty list, which is
                // still passed to onSuccess.
                val list = Gson().fromJson<ArrayList<InfosBean>>(
                    jsonArray.toString(),
                    AnnouncementsTypeToken().type
                )
                listener.onSuccess(list)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
