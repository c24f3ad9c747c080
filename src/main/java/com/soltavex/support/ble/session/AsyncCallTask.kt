package com.soltavex.support.ble.session

import com.soltavex.support.ble.core.AsyncCallback
import com.soltavex.support.ble.link.LinkGlobalSetting

/** Runs the call on the dispatcher and hands the outcome to the callback on the main thread. */
class AsyncCallTask<T>(private val call: BSJSessionCall<T>, private val callback: AsyncCallback<T>) : Runnable {
    override fun run() {
        try {
            val resp = call.executeCall()
            LinkGlobalSetting.post { callback.onSuccess(call, resp) }
        } catch (e: Throwable) {
            LinkGlobalSetting.post { callback.onFailure(call, e) }
        }
    }
}
