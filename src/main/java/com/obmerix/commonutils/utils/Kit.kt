package com.obmerix.commonutils.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Holds the application context and shows toasts. An Int argument is a string resource id; ids
 * that name no string (codes such as 0 or -1 from a result) show nothing.
 */
@SuppressLint("StaticFieldLeak")
object Kit {
    lateinit var context: Context
        private set
    private var singleton: Toast? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun showToast(resId: Int) = showToast(text(resId))

    fun showToast(text: String?) = show(text, false)

    fun showErrorToast(resId: Int) = showToast(text(resId))

    fun showErrorToast(text: String?) = showToast(text)

    fun showSuccessToast(resId: Int) = showToast(text(resId))

    fun showSuccessToast(text: String?) = showToast(text)

    /** One reused toast: a new text replaces the one still showing. */
    fun showSingleton(resId: Int) = showSingleton(text(resId))

    fun showSingleton(text: String?) = show(text, true)

    private fun text(resId: Int): String? = try {
        if (resId == 0) null else context.getString(resId)
    } catch (e: Resources.NotFoundException) {
        null
    }

    private fun show(text: String?, reuse: Boolean) {
        if (text.isNullOrEmpty()) return
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { show(text, reuse) }
            return
        }
        val toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
        if (reuse) {
            singleton?.cancel()
            singleton = toast
        }
        toast.show()
    }
}
