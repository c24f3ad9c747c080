/*
 * Wraps the app's device-related server calls, such as binding, editing, deleting, ride records,
 * fault reports, gear lists, firmware and accessories, behind methods that report back through
 * listeners. Each method builds its request data as path arguments, a string map or a JSON string,
 * creates the Api service from RetrofitHttp.getRetrofit(0) and enqueues the call, so results
 * arrive later through the callback and never as a return value. Most optional string fields are
 * left out of the map when empty rather than sent blank. The only state held is the Context, which
 * is handed to every callback, while listGearByProductId and uploadRideInfo also read values from
 * SpUtils before sending.
 */
package com.obmerix.commonui.data

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmerix.commonutils.network.Api
import com.obmerix.commonutils.network.ExceptionHandler
import com.obmerix.commonutils.network.MyCallBack
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.OnResultStringListener
import com.obmerix.commonutils.network.RetrofitHttp
import com.obmerix.commonutils.network.bean.BindResult
import com.obmerix.commonutils.network.bean.BrandBean
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceFirmwareVersionBean
import com.obmerix.commonutils.network.bean.ErrorCodeBean
import com.obmerix.commonutils.network.bean.GearMaxBean
import com.obmerix.commonutils.network.bean.KitBean
import com.obmerix.commonutils.network.bean.LastRideDataBean
import com.obmerix.commonutils.network.bean.MainPageBean
import com.obmerix.commonutils.network.bean.TotalDeviceBean
import com.obmerix.commonutils.utils.AESUtil
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

/**
 * Each public method is fire-and-forget: it returns Unit right after enqueueing, and the caller
 * learns the outcome only through the listener passed to the matching callback.
 */
class DeviceRepository(val context: Context) {

    companion object {
        /**
         * Used as the log tag in accessoriesList and passed to ExceptionHandler when that response
         * carries a non-200 code.
         */
        private const val TAG = "DeviceRepository"
    }

    //绑定设备
    fun bindDevice(mac: String, name: String, password: String, bleName: String?, listener: OnResultListener<BindResult>) {
        // Name and password go into the map only when non-empty, while bleName is checked only for
        // null, so an empty bleName "" is still sent; the mac travels as its own argument to
        // bindDevice.
        val params = HashMap<String, String>()
        if (!TextUtils.isEmpty(name))
            params["name"] = name
        if (!TextUtils.isEmpty(password))
            params["password"] = password

        bleName?.let { params["bleName"] = it }
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .bindDevice(mac, params).enqueue(
                BindDeviceCallback(listener, this, context).isShow(true, true)
            )
    }

    /**
     * 跟新设备状态  个人和组队
     */
    fun setShareMode(lockId: String, shareMode: String, listener: OnResultListener<Int>) {
        // Both values are passed through unchecked, and the callback is built with the listener,
        // this repository and the context like most callbacks here.
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .setShareMode(lockId, shareMode).enqueue(
                SetShareModeCallback(listener, this, context).isShow(true, false)
            )
    }

    /**
     * 根据mac获取设备
     */
    fun getInfoByMac(isShow: Boolean, mac: String, listener: OnResultListener<DeviceBean>) {
        // The caller's isShow flag is forwarded as the first isShow argument; the other methods
        // fix both values themselves.
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
                .getInfoByMac(mac).enqueue(
                    InfoByMacCallback(listener, this, context).isShow(isShow, true)
                )
    }

    /**
     * 获取设备列表(无追踪器)以及能绑定的新车
     */
    fun getBindableDeviceListNew(macList: String, listener: OnResultListener<ArrayList<DeviceBean>>) {
        val params = HashMap<String?, String?>()
        // The whole macList string is sent as the single "macs" value without being split, unlike
        // getBindableDeviceList, which passes the string straight to the Api method.
        params["macs"] = macList
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .getBindableDeviceListNew(params).enqueue(
                BindableDeviceListNewCallback(listener, this, context).isShow(false, true)
            )
    }

    /**
     *  修改设备信息
     * parentId:设备主车ID
     */
    fun modifyDeviceInfo(mac: String, name: String, lockType: String, lockColor: String, parentId: String, password: String, rfidList: String, icon: String, type: String, listener: OnResultListener<Int>) {
        // Each optional field is added only when non-empty, so an empty argument leaves that key
        // out of the request instead of sending a blank value.
        val params = HashMap<String, String>()
        if (!TextUtils.isEmpty(name))
            params["name"] = name
        if (!TextUtils.isEmpty(lockType))
            params["lockType"] = lockType
        if (!TextUtils.isEmpty(lockColor))
            params["lockColor"] = lockColor
        if (!TextUtils.isEmpty(parentId))
            params["parentId"] = parentId
        if (!TextUtils.isEmpty(password)) {
            // Only a non-empty password is passed through AESUtil.aesEncrypt with
            // AESUtil.PHONE_KEY, and the returned string, not the argument, is what goes under
            // "password".
            val decryptedPassword = AESUtil.aesEncrypt(password, AESUtil.PHONE_KEY)
            params["password"] = decryptedPassword;
        }
        if (!TextUtils.isEmpty(rfidList))
            params["rfidList"] = rfidList
        if (!TextUtils.isEmpty(icon))
            params["icon"] = icon
        if (!TextUtils.isEmpty(type))
            params["type"] = type


        RetrofitHttp.getRetrofit(0).create(Api::class.java)
                .modifyDeviceInfo(mac, params).enqueue(
                        ModifyDeviceInfoCallback(listener, this, context).isShow(true, true)
                )
    }

    /**
     * 获取设备列表
     */
    fun getNewDeviceList(listener: OnResultListener<TotalDeviceBean>) {
        // Passes 0 to getNewDeviceList and expects a TotalDeviceBean, whereas getNewDeviceList3
        // below calls getNewDeviceList2 with no argument and expects a plain list of DeviceBean.
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
                .getNewDeviceList(0).enqueue(
                        NewDeviceListCallback(listener, this, context).isShow(false, true)
                )
    }

    fun getNewDeviceList3(listener: OnResultListener<ArrayList<DeviceBean>>) {

        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .getNewDeviceList2().enqueue(
                NewDeviceList3Callback(listener, this,context).isShow(false,true)
            )
    }

    /**
     * Overload that sends an address or version plus a product type and hands the listener a list,
     * while the no-argument overload below hands over one DeviceFirmwareVersionBean.
     */
    fun getNewestFirmware(addressOrVersion: String, productType: String, listener: OnResultListener<ArrayList<DeviceFirmwareVersionBean>>) {
            RetrofitHttp.getRetrofit(0).create(Api::class.java)
                    .getNewestFirmware(addressOrVersion, productType).enqueue(
                            NewestFirmwareListCallback(listener, this, context).isShow(false, false)
                    )
    }

    fun getNewestFirmware(listener: OnResultListener<DeviceFirmwareVersionBean>) {
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .getNewestFirmware().enqueue(
                NewestFirmwareCallback(listener, this, context).isShow(true, true)
            )
    }

    /**
     * 删除设备
     */
    fun deleteDevice(id: String, isMainDevice: Boolean, listener: OnResultListener<Int>) {
        // isMainDevice picks the endpoint, deleteDevice3 for a main device and deleteDevice4
        // otherwise; both return Call<JSONObject>, so one DeleteDeviceCallback serves either path.
        val call: Call<JSONObject> = if (isMainDevice) {
            RetrofitHttp.getRetrofit(0).create(Api::class.java)
                .deleteDevice3(id)
        } else {
            RetrofitHttp.getRetrofit(0).create(Api::class.java)
                .deleteDevice4(id)
        }
        call.enqueue(
            DeleteDeviceCallback(listener, this, context).isShow(true, true)
        )
    }

    /**
     * 获取品牌列表
     */
    fun dictFindByType(label : String, listener: OnResultListener<ArrayList<BrandBean>>) {
            // Unlike most callbacks here, DictFindByTypeCallback is built without the repository,
            // only with the listener and context.
            RetrofitHttp.getRetrofit(0).create(Api::class.java)
                    .dictFindByType(label).enqueue(
                            DictFindByTypeCallback(listener, context).isShow(true, true)
                    )
    }


    fun setEquipmentBrand(lockId: String, brand: String, listener: OnResultListener<Int>) {
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
                .setEquipmentBrand(lockId, brand).enqueue(
                        SetEquipmentBrandCallback(listener, this, context).isShow(true, true)
                )
    }


    /**
     * gearMode --  档位模式，前拨还是后拨，1-前拨，2-后拨
     * rate --  当前减速比，多个以逗号分隔
     */
    fun listGearByProductId(type: String, gearMode: Int, rate: String, listener: OnResultListener<ArrayList<GearMaxBean>>) {
        //先从本地获取一遍数据
        val sharedPreferencesKey = if (gearMode == 1) "front_derailleur" else "rear_derailleur"
        // The cache key follows gearMode: 1 reads "front_derailleur", and any other value, 2 or
        // even 0, reads "rear_derailleur".
        val gearDetail = SpUtils.getStringSp(sharedPreferencesKey)
        if (gearDetail != null && gearDetail.isNotEmpty()) {
            val gson = Gson()
            val listType = object : TypeToken<ArrayList<GearMaxBean>>() {}.type //  需要解析的类型
            // A cached list is parsed with Gson through the TypeToken and given to the listener at
            // once, on the caller's thread, before the request is even sent, so the listener can
            // be called here first and then again through GearListCallback when the server
            // answers.
            listener.onSuccess(gson.fromJson<Any>(gearDetail, listType) as ArrayList<GearMaxBean>)
        }

        val map = HashMap<String, String>()
        // gearMode is sent as text, for example 2 becomes "2", and rate such as "2.5,3.0" is added
        // only when PublicUtils.isEmpty reports it non-empty; GearListCallback also receives
        // gearMode.
        map["gearMode"] = gearMode.toString()
        if (!PublicUtils.isEmpty(rate))
            map["rate"] = rate
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
                .listGearByProductId(type, map).enqueue(
                        GearListCallback(listener, gearMode, context).isShow(false, false)
                )
    }

    /**
     * 骑行开始
     */
    fun startRide(imei: String, startLat: String, startLng: String, startTotalMileage: String, startTotalCalorie: String, listener: OnResultListener<String>) {
        // Every start field is optional here: an empty imei or coordinate is left out of the map
        // rather than sent blank.
        val params = HashMap<String, String>()
        if (!TextUtils.isEmpty(imei))
            params["imei"] = imei
        if (!TextUtils.isEmpty(startLat))
            params["startLat"] = startLat
        if (!TextUtils.isEmpty(startLng))
            params["startLng"] = startLng
        if (!TextUtils.isEmpty(startTotalMileage))
            params["startTotalMileage"] = startTotalMileage
        if (!TextUtils.isEmpty(startTotalCalorie))
            params["startTotalCalorie"] = startTotalCalorie
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
                .startRide(params).enqueue(
                        StartRideCallback(listener, this, context).isShow(false, false)
                )
    }

    /**
     * 获取上次的骑行记录
     */
    fun getLastRideData(imei: String, listener: OnResultListener<LastRideDataBean>) {
        // Result arrives as one LastRideDataBean for the given imei through LastRideDataCallback.
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
                .getLastRideData(imei).enqueue(
                        LastRideDataCallback(listener, this, context).isShow(false, true)
                )
    }


    fun uploadRideInfo(imei: String, startDate: String, endDate: String,
                       startLat: String, startLng: String, endLat: String, endLng: String, kilometre: String, jsonData: String,
                       startAddress: String, endAddress: String, maximumSpeed: String, averageSpeed: String,
                       endTotalMileage: String, endTotalCalorie: String,
                       listener: OnResultListener<Int>) {
        val params = HashMap<String, String>()
        // The record id is read under the imei with "recordId" appended, for example imei "123"
        // reads key "123recordId"; it is sent as "id" only when something non-empty is stored
        // there.
        val id = SpUtils.getStringNotSp(imei + "recordId")
        if (!TextUtils.isEmpty(id))
            params["id"] = id!!

        // Unlike startRide, every end field is always put into the map, even when empty.
        params["imei"] = imei
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["startLat"] = startLat
        params["startLng"] = startLng
        params["endLat"] = endLat
        params["endLng"] = endLng
        params["kilometre"] = kilometre
        params["jsonData"] = jsonData

        params["startAddress"] = startAddress
        params["endAddress"] = endAddress
        // The speed arguments go out under shorter keys: maximumSpeed as "maxSpeed" and
        // averageSpeed as "avgSpeed".
        params["maxSpeed"] = maximumSpeed
        params["avgSpeed"] = averageSpeed
        params["endTotalMileage"] = endTotalMileage
        params["endTotalCalorie"] = endTotalCalorie

        // The upload goes to the endRide endpoint, and the imei is also handed to
        // UploadRideInfoCallback.
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
                .endRide(params).enqueue(
                        UploadRideInfoCallback(imei, listener, this, context).isShow(false, false)
                )
    }


    fun getProductAnimation(type: String, listener: OnResultListener<MainPageBean>) {
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
                .getProductAnimation(type).enqueue(
                        ProductAnimationCallback(listener, this, context).isShow(false, false)
                )
    }

    /**
     * 获取故障列表
     */
    fun getFaultList(lockId: String, pageNo: Int, listener: OnResultListener<ArrayList<ErrorCodeBean>>) {
        // pageNo is passed straight through with lockId; no paging state is kept in this class.
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
                .getFaultList(lockId, pageNo).enqueue(
                        FaultListCallback(listener, this, context).isShow(false, true)
                )
    }

    /**
     * 故障信息上报
     */
    fun uploadWarnInfo(lockId: String, code: String, listener: OnResultListener<ErrorCodeBean>) {
        // Sends only lockId and code as arguments; uploadWarnInfoNew below adds optional map
        // fields.
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .uploadWarnInfo(lockId, code).enqueue(
                UploadWarnInfoCallback(listener, this, context).isShow(true, true)
            )
    }

    /**
     * 故障信息上报
     */
    fun uploadWarnInfoNew(lockId: String, code: String,address:String,type:String,logInfo:String, listener: OnResultStringListener<ArrayList<ErrorCodeBean>>) {
        // lockId and code go as separate arguments, while address, type and logInfo are added to
        // the map only when non-empty.
        val params = HashMap<String, String>()
        if (!TextUtils.isEmpty(address))
            params["address"] = address
        if (!TextUtils.isEmpty(type))
            params["type"] = type
        if (!TextUtils.isEmpty(logInfo))
            params["logInfo"] = logInfo

        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .uploadWarnInfoNew(lockId, code,params).enqueue(
                UploadWarnInfoNewCallback(listener, this, context).isShow(true, true)
            )
    }

    /**
     * 故障信息上报
     * logInfo，日志txt文件上传地址
     */
    fun uploadWarnInfoNewOnly( lockId: String, logInfo:String, listener: OnResultStringListener<ArrayList<ErrorCodeBean>>) {
        // Only logInfo goes into the map, and only when non-empty, so an empty string sends an
        // empty map with the lockId.
        val params = HashMap<String, String>()
        if (!TextUtils.isEmpty(logInfo))
            params["logInfo"] = logInfo
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .uploadWarnInfoNewOnly(lockId,params).enqueue(
                UploadWarnInfoNewOnlyCallback(context).isShow(false,false)
            )
    }

    /**
     * 获取故障详情
     */
    fun getFaultDetail(lockId: String, listener: OnResultListener<ErrorCodeBean>) {
        // The listener receives one ErrorCodeBean for the lockId through FaultDetailCallback.
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
                .getFaultDetail(lockId).enqueue(
                        FaultDetailCallback(listener, this, context).isShow(false, true)
                )
    }

    /*
        *自定义日志改造
         */
    fun updateDeviceLog(lockId: String, type: String, beforeLock: String, afterContent: String, listener: OnResultListener<String>) {
        // beforeLock and afterContent are parsed with JSONObject(String) and nested as objects;
        // text that is not a JSON object, such as "" or "[]", throws JSONException here before
        // anything is enqueued, and Kotlin lets it reach the caller.
        val map = JSONObject()
        map.put("lockId", lockId)
        map.put("type", type)
        //传递json格式
        map.put("beforeContent", JSONObject(beforeLock))
        map.put("afterContent", JSONObject(afterContent))

        // The whole object is sent as one string produced by toString().
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .updateDeviceLog(map.toString()).enqueue(
                UpdateDeviceLogCallback(listener, context ).isShow(false, false)
            )
    }
    /**
     * The response is parsed inline in an anonymous MyCallBack instead of a named callback class.
     */
    fun accessoriesList(key: String, listener: OnResultListener<ArrayList<DeviceBean>>) {
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .accessoriesList().enqueue(object : MyCallBack(context) {
                override fun onSuccessful(jsonObject: JSONObject) {
                    LogUtils.i(TAG, "获取所有配件 $jsonObject")
                    try {
                        val code = jsonObject.getInt("code")
                        // A code other than 200 is passed to ExceptionHandler; code 200 hands the
                        // list to the listener. A body without an integer "code" ends in the
                        // JSONException branch and is only printed.
                        if (code != 200) {
                            ExceptionHandler.onFailure(this@DeviceRepository.context, code, TAG)
                        } else {
                            val listType = object : TypeToken<ArrayList<DeviceBean>>() {}.type
                            // The "data" array is turned back into a string and parsed by Gson
                            // into DeviceBean items; if "data" is missing or not an array,
                            // getJSONArray throws JSONException and the listener is not called.
                            listener.onSuccess(Gson().fromJson<Any>(jsonObject.getJSONArray("data").toString(), listType) as ArrayList<DeviceBean>)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // Only delegates to MyCallBack's own failure handling, so a failed request does
                // not reach the listener from here.
                override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                    super.onFailure(call, t)
                }
            }.isShow(false, true))
    }
    fun accessoriesSave(lockId: String, mac: String, deviceType: String,accessoryName: String = "", listener: OnResultListener<Boolean>) {
        val params = HashMap<String, String>()
        params["lockId"] = lockId
        // The mac is upper-cased before sending, for example "a4:c1:38" becomes "A4:C1:38", while
        // lockId and deviceType go as given.
        params["mac"] = mac.toUpperCase()
        params["deviceType"] = deviceType
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .accessoriesSave(params).enqueue(
                AccessoriesSaveCallback(listener, context).isShow(false, false)
            )
    }

    /**
     * 获取配件信息通过mac
     */
    fun getBindableDeviceList(macList: String, listener: OnResultListener<ArrayList<DeviceBean>>) {
        // macList is handed to the Api method as is, with no map around it.
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .getBindableDeviceList(macList).enqueue(
                BindableDeviceListCallback(listener, this, context).isShow(false, true)
            )
    }


    fun listKitByProductId(productId:String,languageType:String,listener: OnResultListener<ArrayList<KitBean>>){
        // productId and languageType are passed straight through, and KitListCallback gets the
        // listener, repository and context.
        RetrofitHttp.getRetrofit(0).create(Api::class.java)
            .listKitByProductId(productId,languageType).enqueue(
                KitListCallback(listener, this, context).isShow(false, false)
            )
    }

}
