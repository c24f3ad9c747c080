/*
 * Declares the Retrofit HTTP endpoints for login, registration and verification codes, user and
 * privacy settings, device binding and removal, fault reports, ride data, accessories,
 * announcements and version checks. Retrofit generates the implementation when an instance's
 * create is called on this interface, as HandlerRefreshToken does with
 * RetrofitHttp.getRetrofit(0). Relative paths in the annotations resolve against that instance's
 * base URL, and {name} segments are filled from @Path arguments. @Query and @QueryMap arguments
 * become URL query parameters, and @FormUrlEncoded methods send their @FieldMap entries as a form
 * body. Each method only builds a Call; nothing is sent until it is executed or enqueued, and the
 * caller reads the server's "code" field from the JSON, as HandlerRefreshToken does.
 */
package com.obmerix.commonutils.network

import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface Api {

    /**
     * 获取最新固件（OTA）
     */
    @GET("appVersion/checkVersion/1/58")
    fun getNewestFirmware(): Call<JSONObject>

    /**
     * This overload shares its Kotlin name with the parameterless version but has a different
     * path, and Kotlin picks between them by the arguments given. Both values go into the query
     * string. For example, "V1" and "2" request
     * user/firmware/10002?addressOrVersion=V1&productType=2 relative to the base URL, with each
     * value URL-encoded.
     */
    @GET("user/firmware/10002")
    fun getNewestFirmware(@Query("addressOrVersion") addressOrVersion: String, @Query("productType") productType: String): Call<JSONObject>

    /**
     * 修改用户信息
     */
    @FormUrlEncoded
    @POST("user/10005")
    fun modifyUserInfo(@FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * 绑定设备
     */
     @FormUrlEncoded
     @POST("user/lock/10002/{mac}")
    fun bindDevice(
        @Path("mac") mac:String,
        @FieldMap map: Map<String, String>
    ): Call<JSONObject>

    /**
     * 上传设备日志
     */
    @POST("user/lock/updateDeviceLog")
    fun updateDeviceLog(@Body param: String): Call<JSONObject>

    /**
     * 设置设备品牌
     */
    @POST("v2/user/lock/10003/{lockId}/{brand}")
    fun setEquipmentBrand(@Path("lockId") lockId: String, @Path("brand") brand: String): Call<JSONObject>

    /**
     * 添加故障
     */
    @POST("user/blu/uploadWarnInfo/{lockId}/{code}")
    fun uploadWarnInfo(@Path("lockId") lockId: String, @Path("code") code: String): Call<JSONObject>

    /**
     * 获取故障详情
     */
    @GET("user/blu/getWarnById/{id}")
    fun getFaultDetail(@Path("id") id: String): Call<JSONObject>

    /**
     * 获取故障列表
     */
    @GET("user/blu/getWarnList/{lockId}/{pageNo}")
    fun getFaultList(@Path("lockId") lockId: String, @Path("pageNo") pageNo: Int): Call<JSONObject>


    /**
     * 添加故障
     */
    @FormUrlEncoded
    @POST("user/blu/uploadWarnInfoNew/{lockId}/{code}")
    fun uploadWarnInfoNew(@Path("lockId") lockId: String, @Path("code") code: String, @FieldMap map:
    Map<String, String>): Call<JSONObject>

    /**
     * 添加故障
     */
    @FormUrlEncoded
    @POST("user/blu/uploadWarnInfoNew/{lockId}")
    fun uploadWarnInfoNewOnly(@Path("lockId") lockId: String, @FieldMap map:
    Map<String, String>): Call<JSONObject>

    /**
     * 用户反馈
     */
    @FormUrlEncoded
    @POST("user/feedbackRecord/10001")
    fun userFeedback(@FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * 获取forMe新设备
     */
    @GET("user/lock/10001")
    fun getNewDeviceList2(): Call<JSONObject>

    /**
     * 设置分享模式
     */
    @POST("user/lock/setShareMode/{lockId}/{shareMode}")
    fun setShareMode(@Path("lockId") lockId: String, @Path("shareMode") shareMode: String): Call<JSONObject>

    /**
     * 配件保存
     */
    @FormUrlEncoded
    @POST("user/lock/accessory/save")
    fun accessoriesSave(@FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * 配件删除
     */
    @POST("user/lock/accessory/delete")
    fun accessoriesDelete(@Body param: String): Call<JSONObject>

    /**
     * 配件列表
     */
    @GET("user/lock/accessory/list")
    fun accessoriesList(): Call<JSONObject>

    /**
     * 获取版本信息
     */
    @GET("others/version/android/{code}")
    fun getVersionInfo(@Path("code") versionCode: String, @QueryMap map: Map<String, String>): Call<JSONObject>

    /**
     * 下载文件
     */
    @GET
    fun download(@Url fileUrl: String): Call<ResponseBody>

    /**
     * 刷新token
     */
    @GET("login/10005")
    fun refreshToken(): Call<JSONObject>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("login/10001")
    fun login(@FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * @description  最后一次骑行数据|获取最近一次骑行数据
     */
    @GET("user/trajectory/10011/{imei}")
    fun getLastRideData(@Path("imei") number: String?): Call<JSONObject>

    /**
     * @description  注销账号
     */
    @DELETE("user/lock/20003")
    fun cancelAccount(): Call<JSONObject>

    /**
     * 手机号验证码登录
     */
    @FormUrlEncoded
    @POST("login/10003/{phone}")
    fun loginSmsPhone(@Path("phone") phone: String, @FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * 邮箱登录
     */
    @FormUrlEncoded
    @POST("login/10007/")
    fun loginSmsEmail(@FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * 手机号注册
     */
    @FormUrlEncoded
    @POST("register/10003/{code}")
    fun phoneRegister(@Path("code") code: String, @FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("user/10004")
    fun modifyPassword(@FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * 绑定手机
     */
    @FormUrlEncoded
    @POST("user/10009")
    fun modifyPhone(@FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * 绑定邮箱
     */
    @FormUrlEncoded
    @POST("user/10010")
    fun modifyEmail(@FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * 手机号忘记密码
     */
    @FormUrlEncoded
    @POST("register/10004/{code}")
    fun phoneResetPassword(@Path("code") code: String, @FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * 邮箱注册
     */
    @FormUrlEncoded
    @POST("register/10001/{code}")
    fun emailRegister(@Path("code") code: String, @FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * 邮箱忘记密码
     */
    @FormUrlEncoded
    @POST("register/10002/{code}")
    fun emailResetPassword(@Path("code") code: String, @FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * 获取手机号验证码
     *
     */
    @FormUrlEncoded
    @POST("register/10005/{type}")
    fun getPhoneCode(@Path("type") type: String, @FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * 获取邮箱验证码
     *
     */
    @FormUrlEncoded
    @POST("register/10006/{type}")
    fun getEmailCode(@Path("type") type: String, @FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * 校验验证码
     *
     */
    @FormUrlEncoded
    @POST("login/10006")
    fun checkCode(@FieldMap map: Map<String, String>): Call<JSONObject>

    /**
     * @description  获取可绑定的设备列表
     */
    @GET("user/smartHome/10008")
    fun getBindableDeviceList(@Query("macList") str: String): Call<JSONObject>


    /**
     * @description  新增or更新骑行数据
     */
    @FormUrlEncoded
    @POST("user/trajectory/10012")
    fun startRide(@FieldMap mapParams: Map<String, String>): Call<JSONObject>


    /**
     * @description  新增or更新骑行数据
     */
    @FormUrlEncoded
    @POST("user/trajectory/10013")
    fun endRide(
        @FieldMap mapParams: Map<String, String>
    ): Call<JSONObject>

    /**
     * @description  获取用户信息
     */
    @GET("user/10001")
    fun getUserInfo(): Call<JSONObject>

    /**
     * @description  修改智能家居中设备信息
     */
    @FormUrlEncoded
    @POST("user/smartHome/10005/{mac}")
    fun  modifyDeviceInfo(
        @Path("mac") id: String,
        @FieldMap pagination: Map<String, String>
    ): Call<JSONObject>

    /**
     * @description
     * 开关设置
     */
    @FormUrlEncoded
    @POST("user/10007")
     fun modifySettingSwitch(@FieldMap map: Map<String?, String?>?): Call<JSONObject>

    /**
     * 开关设置
     */
    @FormUrlEncoded
    @POST("user/10011")
    fun modifyNotifySwitch(@FieldMap map: Map<String, String?>?): Call<JSONObject>


    /**
     * @description
     * 用户隐私接口
     */
    @FormUrlEncoded
    @POST("user/10012")
    fun  privacySetting(
        @FieldMap pagination: MutableMap<String?, String?>
    ): Call<JSONObject>


    @FormUrlEncoded
    @POST("user/10008")
    fun  verifyAccount(
        @FieldMap pagination: Map<String?, String?>
    ): Call<JSONObject>


    /**
     * @description
     * 更新用户角色
     */
    @FormUrlEncoded
    @POST("user/updateUserRole")
    fun   updateUserRole(
        @FieldMap pagination: Map<String?, String?>
    ): Call<JSONObject>

    /**
     * 获取产品动画
     */
    @GET("v2/user/lock/getProductAnimation/{type}")
    fun getProductAnimation(@Path("type") type: String?): Call<JSONObject>

    /**
     * @description
     * 获取设备信息
     */
    @GET("user/lock/10025/{mac}")
    fun getInfoByMac(@Path("mac") lockMac: String): Call<JSONObject>

    /**
     * @description
     * 同款车型配件推荐
     */
    @GET("v2/user/lock/listGearByProductId/{type}")
    fun  listGearByProductId(
        @Path("type") type: String,
        @QueryMap pagination: Map<String, String>
    ): Call<JSONObject>

    /**
     * 获取新设备列表
     */
    @GET("user/house/20000")
    fun  getNewDeviceList(
        @Query("type") type: Int
    ): Call<JSONObject>

    /**
     * @description  公告列表
     */
    @GET("v2/user/lock/getAnnouncements/{languageType}")
    fun  getAnnouncements(
        @Path("languageType") languageType: String, @Query("hasNow") hasNow: Boolean
    ): Call<JSONObject>

    /**
     * @description
     * 根据类型获取字典数据
     */
    @GET("dict/findByType/{lable}")
    fun  dictFindByType(
        @Path("lable") lable: String
    ): Call<JSONObject>

    /**
     * @description
     * 说明书列表
     */
    @GET("v2/user/lock/listKitByProductId/{productId}/{languageStr}")
    fun listKitByProductId(
        @Path("productId") productId: String,
        @Path("languageStr") languageStr: String
    ): Call<JSONObject>

    /**
     * @description
     * 删除设备
     */
    @DELETE("user/smartHome/10006/{id}")
    fun  deleteDevice(
        @Path("id") id: String?
    ): Call<JSONObject>


    /**
     * @description  摧毁设备
     */
    @DELETE("user/lock/10003/{id}")
    fun deleteDevice3(@Path("id") lockId: String?): Call<JSONObject>


    /**
     * @description  删除forMe设备
     */
    @DELETE("user/share/lock/10004/{id}")
    fun deleteDevice4(@Path("id") lockId: String?): Call<JSONObject>

    /**
     * 获取智能家居中在线设备列表（新）
     */
    @FormUrlEncoded
    @POST("user/lock/queryLockByMacs")
    fun  getBindableDeviceListNew(
        @FieldMap lockMacs: MutableMap<String?, String?>?
    ): Call<JSONObject>
}
