/*
 * Declares a second set of Retrofit endpoints: version lookup, multipart image upload, record
 * posting, token refresh, route requests and configuration lookup. getRoute uses the bare relative
 * path "json", so the host it reaches depends entirely on the base URL of the Retrofit instance
 * that creates this interface.
 */
package com.obmerix.commonutils.network

import okhttp3.MultipartBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface BaseApi {

    /**
     * 获取版本信息
     */
    @GET("others/version/android/{code}")
    fun getVersionInfo(
        @Path("code") versionCode: String,
        @QueryMap map: Map<String, String>
    ): Call<JSONObject>

    /**
     * 上传图片
     */
    @Multipart
    @POST("user/uploadFile/image/{type}")
    fun uploadImage(@Path("type") type: String, @Query("token") token: String, @Part file: MultipartBody.Part): Call<JSONObject>

    /**
     * There is no form encoding here, so how the String body is serialized depends on the
     * converter registered on the creating Retrofit instance.
     */
    @POST("app/test/addRecord")
    fun testAddRecord(@Body param: String): Call<JSONObject>

    /**
     * 刷新token
     */
    @GET("login/10005")
    fun refreshToken(): Call<JSONObject>

    /**
     * @description  获取地址对应的线路数据
     */
    @GET("json")
    fun getRoute(@QueryMap options: Map<String, String>): Call<JSONObject>


    /**
     * @description  获取google地址对应的线路数据
     */
    @GET("resource/api/v1/googleApi/maps/api/directions/json")
    fun getGoogleRoute(@QueryMap options: Map<String, String>): Call<JSONObject>


    /**
     * @description  获取配置信息
     */
    @GET("resource/api/v1/resource")
    fun getConfigKey(@Query("packageName") str: String): Call<JSONObject>
}
