package com.obmerix.commonutils.utils.oss

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Fetches a stored file by its URL into the app's Downloads folder, under the URL's last path
 * segment (where FirmwareUpgradeActivity.getFile looks for it). The listener hears back on the
 * main thread.
 */
class OssUtils(context: Context) {
    private val context = context.applicationContext
    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())

    fun downloadFile(url: String, listener: OssFileDownloadListener) {
        listener.onStart()
        val file = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            url.substring(url.lastIndexOf("/") + 1)
        )
        client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { listener.onFailure(e.message ?: "") }
            }

            override fun onResponse(call: Call, response: Response) {
                val error = try {
                    response.use {
                        if (!it.isSuccessful) "HTTP ${it.code()}" else {
                            file.outputStream().use { out -> it.body()!!.byteStream().copyTo(out) }
                            null
                        }
                    }
                } catch (e: IOException) {
                    file.delete()
                    e.message ?: ""
                }
                main.post { if (error == null) listener.onSuccess() else listener.onFailure(error) }
            }
        })
    }
}
