package com.soltavex.support.ble.core

/** Each reply or push under a subscribed cmd, delivered on the main thread. */
interface NotifyCallback<T> {
    fun onSuccess(call: ISessionCall<T>, data: IResp<T>)
}
