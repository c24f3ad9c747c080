/*
 * Forwards debug, info and error messages to android.util.Log; a null message is logged as the
 * text "null".
 */
package com.obmerix.commonutils.utils

import android.util.Log

/** Thin wrapper over android.util.Log. */
object LogUtils {
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }

    fun i(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    fun e(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }
}
