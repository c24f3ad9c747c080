package com.soltavex.support.ble.link

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Settings shared by every link, and the main thread that every callback to the app runs on.
 */
object LinkGlobalSetting {
    /** Logs frames and calls. */
    @JvmField
    var LOG_DATA = false

    /** MTU requested after connecting; WritePack frames of 132 bytes need at least 135. */
    @JvmField
    var MTU = 247

    /** How long a connect may take before it counts as a failure, in ms. */
    @JvmField
    var CONNECT_TIMEOUT = 15000L

    private var context: Context? = null
    private val main by lazy { Handler(Looper.getMainLooper()) }

    /** The application context that links connect with (nothing in the app hands one to the SDK). */
    @SuppressLint("PrivateApi")
    fun context(): Context = context ?: (Class.forName("android.app.ActivityThread")
        .getMethod("currentApplication").invoke(null) as Context).also { context = it }

    fun post(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }

    fun postDelayed(task: Runnable, delay: Long) = main.postDelayed(task, delay)

    fun cancel(task: Runnable) = main.removeCallbacks(task)
}
