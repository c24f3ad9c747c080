package com.soltavex.support.ble.session

import com.soltavex.support.ble.core.SessionCallback
import com.soltavex.support.ble.link.LinkGlobalSetting

/** Runs the call on the dispatcher and hands the outcome to the callback on the main thread. */
class EnqueueTask<T>(private val call: BSJSessionCall<T>, private val callback: SessionCallback<T>?) : Runnable {
    override fun run() {
        try {
            val resp = call.executeCall()
            callback?.let { LinkGlobalSetting.post { it.onSuccess(call, resp) } }
        } catch (e: Throwable) {
            callback?.let { LinkGlobalSetting.post { it.onFailure(call, e) } }
        }
    }
}
