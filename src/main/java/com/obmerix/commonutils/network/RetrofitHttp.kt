package com.obmerix.commonutils.network

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.obmerix.commonutils.network.converter.JsonConverterFactory
import com.obmerix.commonutils.utils.Configuration
import com.obmerix.commonutils.utils.SpUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * The app's Retrofit instances. All bases come from Configuration.SERVER_HOST (read on every call,
 * so a changed setting gets a new instance). Index 0 is the configured host. Replies are handed to
 * callbacks on the main thread.
 */
object RetrofitHttp {
    private val cache = HashMap<String, Retrofit>()

    /** Adds the AES auth headers from HttpBean, restoring its token and server time after a cold start. */
    private val authClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                if (HttpBean.token == null) HttpBean.token = SpUtils.getStringSp("sp_token")
                if (HttpBean.timestamp == 0L) HttpBean.timestamp = SpUtils.getLongNotSp("encrypt_timestamp")
                val builder = chain.request().newBuilder().header("deviceUUID", HttpBean.aESDeviceUUID)
                val token = HttpBean.aESToken
                if (!TextUtils.isEmpty(token)) builder.header("token", token)
                chain.proceed(builder.build())
            })
            .build()
    }

    private val plainClient: OkHttpClient by lazy { OkHttpClient() }

    /** Main API. */
    fun getRetrofit(index: Int): Retrofit = get("api$index", Configuration.getApiBase(), authClient)

    /** App version service; its paths lie under the API base. */
    fun getVersionRetrofit(index: Int): Retrofit = get("version$index", Configuration.getApiBase(), authClient)

    /** Resource service at the host root. */
    fun getS3Retrofit(index: Int): Retrofit = get("s3$index", Configuration.getWebBase(), authClient)

    /** Directions service; it gets no auth headers. */
    fun getGoogleRetrofit(index: Int): Retrofit = get("google$index", Configuration.getDirectionsBase(), plainClient)

    @Synchronized
    private fun get(kind: String, baseUrl: String, client: OkHttpClient): Retrofit {
        val key = "$kind|$baseUrl"
        return cache.getOrPut(key) {
            val main = Handler(Looper.getMainLooper())
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor { main.post(it) }
                .addConverterFactory(JsonConverterFactory())
                .build()
        }
    }
}
