/*
 * Parses a data-dictionary reply into a list of BrandBean for the listener. Only code 200 is acted
 * on: its "data" array is deserialized with Gson through a TypeToken that keeps the element type.
 * Every other code, like a JSONException, results in no listener call.
 */
package com.obmerix.commonui.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.bean.BrandBean
import com.obmerix.commonutils.utils.LogUtils
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

class DictFindByTypeCallback(private val listener: OnResultListener<java.util.ArrayList<BrandBean>>, context: Context?) : MyCallBack(context) {
    override fun onSuccessful(jsonObject: JSONObject) {
        LogUtils.i("DeviceRepository", "数据字典 $jsonObject")
        try {
            val code = jsonObject.getInt("code")
            if (code == 200) {
                val dataJsonArray = jsonObject.getJSONArray("data")
                val brandList: ArrayList<BrandBean> = Gson().fromJson<java.util.ArrayList<BrandBean>>(dataJsonArray.toString(), object : TypeToken<ArrayList<BrandBean?>?>() {}.type)
                listener.onSuccess(brandList)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
