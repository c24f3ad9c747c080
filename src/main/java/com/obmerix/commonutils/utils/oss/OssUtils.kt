package com.obmerix.commonutils.utils.oss

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Downloads stored files (firmware) by URL into the app's Downloads folder, named after the last
 * path segment. The listener is called on the main thread.
 */
class OssUtils(context: Context) {
    private val dir = context.applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
    private val main = Handler(Looper.getMainLooper())

    fun downloadFile(url: String, listener: OssFileDownloadListener) {
        listener.onStart()
        Thread {
            try {
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body()
                    if (!response.isSuccessful || body == null) throw IllegalStateException("HTTP " + response.code())
                    File(dir, url.substringAfterLast("/")).outputStream().use { body.byteStream().copyTo(it) }
                }
                main.post { listener.onSuccess() }
            } catch (e: Exception) {
                main.post { listener.onFailure(e.message) }
            }
        }.start()
    }
}
