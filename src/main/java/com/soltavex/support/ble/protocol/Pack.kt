/*
 * Base frame holding a command and payload; subclasses define the byte layout, and debug logs only
 * while LinkGlobalSetting.LOG_DATA is on.
 */
package com.soltavex.support.ble.protocol

import android.util.Log
import com.soltavex.support.ble.core.IPack
import com.soltavex.support.ble.link.LinkGlobalSetting

abstract class Pack : IPack {
    var command: Int = 0
    var payload: ByteArray = ByteArray(0)

    abstract override fun getBuffer(): ByteArray
    abstract override fun setBuffer(buffer: ByteArray)

    fun debug(message: String) {
        if (LinkGlobalSetting.LOG_DATA) Log.d(javaClass.simpleName, message)
    }
}
