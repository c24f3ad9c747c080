/*
 * Fetches a firmware file either through OssUtils or over HTTP, and reports the outcome through
 * one LiveData of MyResult<Boolean>. The OSS path sets the result straight from the download
 * listener's callbacks. The HTTP path enqueues a Retrofit download, copies the body into the app's
 * external downloads directory on a worker thread, and posts the result from there. Both paths
 * write to the same LiveData, so an observer sees whichever result arrives last. Every failure
 * maps to the same upgrade-failed string resource.
 */
package com.obmerix.commonui.set.viewmodel

import android.content.Context
import android.os.Environment
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obmerix.commonui.R
import com.obmerix.commonutils.network.Api
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.network.RetrofitHttp
import com.obmerix.commonutils.utils.oss.OssFileDownloadListener
import com.obmerix.commonutils.utils.oss.OssUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import kotlin.concurrent.thread

import okhttp3.ResponseBody

import retrofit2.Call

class FirmwareUpgradeViewModel : ViewModel() {
    companion object {
        private const val TAG = "FirmwareUpgradeViewModel"
    }

    // 下载服务端固件文件结果
    private val _downloadFirmwareResult: MutableLiveData<MyResult<Boolean>> = MutableLiveData()
    /**
     * The same object as the private field, so observers get each value set by either download
     * path.
     */
    val downloadFirmwareResult: MutableLiveData<MyResult<Boolean>> = _downloadFirmwareResult


    /**
     * 从OSS获取固件文件
     * @param ossUtils OssUtils
     * @param fwUrl String
     */
    fun downloadFirmwareFile(ossUtils: OssUtils?, fwUrl: String) {
        // With a null ossUtils nothing is downloaded and no result is ever emitted.
        ossUtils?.apply {
            downloadFile(fwUrl, object : OssFileDownloadListener {
                // onStart emits nothing; only success or failure changes the LiveData.
                override fun onStart() {

                }

                override fun onSuccess() {
                    _downloadFirmwareResult.value = MyResult(success = true)
                }

                override fun onFailure(errorMsg: String?) {
                    _downloadFirmwareResult.value =
                        MyResult(error = R.string.transmission_settings_firmware_upgrade_upgrade_failed)
                }
            })
        }
    }

    /**
     * 从Http获取固件文件
     * @param context Context
     * @param fwUrl String
     */
    fun downloadFirmwareFileHttp(context: Context, fwUrl: String) {
        // enqueue runs the request asynchronously, and Retrofit on Android delivers these
        // callbacks on the main thread, so the branches outside the worker thread can assign value
        // directly.
        RetrofitHttp.getRetrofit(0).create(Api::class.java).download(fwUrl)!!
            .enqueue(object : retrofit2.Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                    // Any non-2xx status goes to the else branch and reports failure without
                    // touching the disk.
                    if (response.isSuccessful) {
                        // The whole body is copied to disk on a worker thread, and the result is
                        // posted back to the LiveData.
                        val body = response.body()!!
                        // The copy blocks on network and file IO, so it runs off the main thread,
                        // and the result must therefore go through postValue.
                        thread {
                            val saveFileResult = writeResponseBodyToDisk(
                                context,
                                body,
                                fwUrl
                            )
                            if (saveFileResult) {
                                _downloadFirmwareResult.postValue(MyResult(success = true))
                            } else {
                                _downloadFirmwareResult.postValue(MyResult(
                                    error = R.string.transmission_settings_firmware_upgrade_upgrade_failed,
                                ))
                            }
                        }
                    } else {
                        _downloadFirmwareResult.value = MyResult(error = R.string.transmission_settings_firmware_upgrade_upgrade_failed)
                    }
                }

                // Called when the request itself fails, for example when there is no connection.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e("Download", "error :" + t.message)
                    _downloadFirmwareResult.value = MyResult(error = R.string.transmission_settings_firmware_upgrade_upgrade_failed)
                }
            })
    }

    // 存储文件到本地
    private fun writeResponseBodyToDisk(
        context: Context,
        body: ResponseBody,
        url: String
    ): Boolean {
        // 创建保存文件的路径，保存到应用程序专用目录
        val fileName = url.substring(url.lastIndexOf("/") + 1)
        val extDir =
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val outputFile = File(extDir, fileName)

        // 检查文件是否存在，如果存在则删除
        if (outputFile.exists()) {
            outputFile.delete()
        }
        Log.d("TAG", "保存文件到本地: ${outputFile.absolutePath}$fileName")

        try {
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                // The body is copied in 4096-byte chunks, so memory use does not grow with file
                // size.
                val fileReader = ByteArray(4096)
                // contentLength can be -1 when the length is unknown; it is only used in the
                // progress log.
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0

                inputStream = body.byteStream()
                outputStream = FileOutputStream(outputFile)

                while (true) {
                    // read returns -1 at end of stream; a 10000-byte body gives 4096, 4096, 1808,
                    // then -1.
                    val read = inputStream.read(fileReader)
                    if (read == -1) break

                    outputStream.write(fileReader, 0, read)
                    fileSizeDownloaded += read

                    Log.w(
                        "saveFile",
                        "file download: $fileSizeDownloaded of $fileSize"
                    )
                }

                outputStream.flush()
                // The finally block still runs after this return, so both streams are closed.
                return true
            } catch (e: IOException) {
                // A failed read or write returns false and may leave a partial file behind.
                return false
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (_: IOException) {
            return false
        }
    }


}
