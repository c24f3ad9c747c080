/*
 * Wraps three map network calls: a version check and two ways to fetch a walking route between two
 * points. Each method builds a parameter map, creates a Retrofit service through RetrofitHttp and
 * enqueues an asynchronous call, so results arrive later through the passed listener rather than
 * as return values. The version check and the proxied route use MyCallBack, which passes the
 * parsed JSON body to onSuccessful. The direct route uses a plain Retrofit Callback and closes the
 * loading dialog itself. Both route paths add the start and end points, re-encode the polyline,
 * and post the route on the event bus after notifying the listener.
 */
package com.soltavex.map.data

import android.content.Context

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.maps.android.PolyUtil
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.BaseApi
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.OnResultStringListener
import com.obmerix.commonutils.network.RetrofitHttp
import com.obmerix.commonutils.network.bean.VersionBean
import com.obmerix.commonutils.utils.AESUtil
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.map.R
import com.obmerix.map.utils.MapUtils
import com.obmerix.map.utils.Route

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * @Desc 地图相关的网络请求类
 */
class MapRepository(private val context: Context) {
    companion object {
        private const val TAG = "MapRepository"
    }

    /**
     * 检测版本更新
     */
    fun checkVersion(code: String, packName: String, isShow: Boolean, listener: OnResultListener<VersionBean>) {
        val map = HashMap<String, String>()
        map["packageName"] = packName
        val call = RetrofitHttp.getVersionRetrofit(0).create(BaseApi::class.java).getVersionInfo(code, map)
        // The callback's isShow is set from the caller's flag before the call is enqueued, and its
        // second argument is fixed to true, as in getGoogleRoute.
        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "检测版本 $jsonObject")
                try {
                    // Status 200 carries a VersionBean under data, 202 means no newer version, and
                    // any other code goes to ExceptionHandler with the context.
                    when (val responseInt = jsonObject.getInt("code")) {
                        200 -> {
                            val bean = Gson().fromJson<VersionBean>(jsonObject.getJSONObject("data").toString(), VersionBean::class.java)
                            listener.onSuccess(bean)
                        }
                        202 -> {
                            //已经是最新版本
                            if (isShow) {
                                listener.onError(R.string.transmission_settings_firmware_upgrade_already_the_latest_version, null)
                            }
                        }
                        else -> ExceptionHandler.onFailure(context, responseInt, TAG)
                    }
                } catch (e: JSONException) {
                    // A missing code or data field lands here and is only printed; the listener is
                    // not called.
                    e.printStackTrace()
                }

            }
        }.isShow(isShow, true))
    }

    /**
     * 获取路线，经服务端转发，返回数据需解密
     */
    fun getGoogleRoute(startLatLng: LatLng, endLatLng: LatLng, listener: OnResultStringListener<Route>) {
        // The dialog is shown before any parameter is built; getRoute, by contrast, dismisses it
        // explicitly in both of its callback methods.
        RequestDialog.show(context)
        val params = HashMap<String, String>()
        // Coordinates are formatted as latitude,longitude with %s, so latitude 22.5 and longitude
        // 113.9 become 22.5,113.9.
        val origin = String.format("%s,%s", startLatLng.latitude, startLatLng.longitude)
        params["origin"] = origin
        val destination = String.format("%s,%s", endLatLng.latitude, endLatLng.longitude)
        params["destination"] = destination
        params["mode"] = "walking"
        val call = RetrofitHttp.getS3Retrofit(0).create(BaseApi::class.java).getGoogleRoute(params)
        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "获取Google线路(加密状态) $jsonObject")
                try {
                    when (val code = jsonObject.getInt("code")) {
                        200 -> {
                            val sc = jsonObject.getString("data")
                            // On 200 the data field is a ciphertext string, and decrypting it with
                            // AESUtil.PHONE_KEY gives the JSON that Route.parser reads.
                            val decryptedObject = JSONObject(AESUtil.aesDecrypt(sc, AESUtil.PHONE_KEY))
                            LogUtils.i(TAG, "获取Google线路(解密状态) $decryptedObject")
                            val route = Route.parser(decryptedObject)
                            // When isRouteOk is false nothing further happens: neither the
                            // listener nor the event bus is notified.
                            if (route.isRouteOk) {
                                //设置边界
                                val pointsLatLng = route.pointsLatLng
                                // Inserting at index 0 and appending makes the line start and end
                                // exactly at the requested points, so parsed points [A,B] become
                                // [start,A,B,end] before PolyUtil.encode writes them back into
                                // points.
                                pointsLatLng.add(0, startLatLng)
                                pointsLatLng.add(endLatLng)
                                route.points = PolyUtil.encode(pointsLatLng)
                                // The bounds come from the start and end points as given, not from
                                // a minimum or maximum over all points.
                                route.northeast = startLatLng //起点和终点作为边界
                                route.southwest = endLatLng
                                listener.onSuccess(route)
                                // Posting after onSuccess lets other subscribers receive the same
                                // Route object under CHARGING_MAP_RESULT_ROUTE.
                                BusUtils.post(CommonEvent(CommonEvent.CHARGING_MAP_RESULT_ROUTE, route))
                            }
                        }
                        // A 500 reply forwards the server's msg text to the listener as the error.
                        500 -> {
                            val error = jsonObject.getString("msg")
                            listener.onError(error, null)
                        }
                        else -> ExceptionHandler.onFailure(context, code, TAG)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }.isShow(true, true))
    }

    /**
     * 获取路线，直接请求Google地图接口
     */
    fun getRoute(startLatLng: LatLng, endLatLng: LatLng, listener: OnResultStringListener<Route>) {
        RequestDialog.show(context)
        val params = HashMap<String, String>()
        val origin = String.format("%s,%s", startLatLng.latitude, startLatLng.longitude)
        params["origin"] = origin
        val destination = String.format("%s,%s", endLatLng.latitude, endLatLng.longitude)
        params["destination"] = destination
        params["mode"] = "walking"
        // The request key is decrypted from MapUtils.MAP_KEY on each call, using the same
        // PHONE_KEY that decrypts proxied responses.
        val key = AESUtil.aesDecrypt(MapUtils.MAP_KEY, AESUtil.PHONE_KEY)
        params["key"] = key
        val call = RetrofitHttp.getGoogleRetrofit(0).create(BaseApi::class.java).getRoute(params)
        call.enqueue(object : Callback<JSONObject> {
            override fun onResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
                // The dialog is dismissed first so it closes whether or not a body is present.
                RequestDialog.dismiss(context)
                val jsonObject = response.body()
                // A null body, which Retrofit returns for non-success HTTP statuses, is reported
                // as a localized unknown-error string.
                if (jsonObject != null) {
                    LogUtils.i(TAG, "获得google线路 : $jsonObject")
                    // The body is parsed directly here, without the code/data envelope and the
                    // decryption step that getGoogleRoute needs.
                    val route = Route.parser(jsonObject)
                    if (route.isRouteOk) {
                        val pointsLatLng = route.pointsLatLng
                        pointsLatLng.add(0, startLatLng)
                        pointsLatLng.add(endLatLng)
                        route.points = PolyUtil.encode(pointsLatLng)
                        route.northeast = startLatLng //起点和终点作为边界
                        route.southwest = endLatLng
                        listener.onSuccess(route)
                        BusUtils.post(CommonEvent(CommonEvent.CHARGING_MAP_RESULT_ROUTE, route))
                    }
                } else {
                    val error = context.getString(R.string.public_module_unknown_error)
                    listener.onError(error, null)
                }
            }

            // Network or conversion failures close the dialog and go to
            // ExceptionHandler.serviceError; the listener is not called.
            override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                RequestDialog.dismiss(context)
                ExceptionHandler.serviceError(context, t)
            }
        })
    }
}
