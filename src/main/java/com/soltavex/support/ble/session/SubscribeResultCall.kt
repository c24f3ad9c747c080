package com.soltavex.support.ble.session

import com.soltavex.support.ble.core.NotifyCallback
import com.soltavex.support.ble.core.Response
import com.soltavex.support.ble.core.ResultCall
import com.soltavex.support.ble.link.LinkGlobalSetting

/**
 * A subscription on a reply slot: each payload under its cmd becomes a fresh result that reaches
 * the callback on the main thread. A later subscription on the same slot replaces this one.
 */
class SubscribeResultCall<T>(private val call: BSJSessionCall<T>, private val callback: NotifyCallback<T>, response: Response) : ResultCall {
    override fun onResult(payload: ByteArray) {
        val result = call.command[0].onResult(payload)
        LinkGlobalSetting.post { callback.onSuccess(call, BSJSessionCall.Resp(result)) }
    }
}
