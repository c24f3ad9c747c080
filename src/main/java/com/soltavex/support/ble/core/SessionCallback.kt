package com.soltavex.support.ble.core

/** Result of an enqueued call, delivered on the main thread. */
interface SessionCallback<T> {
    fun onSuccess(call: ISessionCall<T>, data: IResp<T>)
    fun onFailure(call: ISessionCall<T>, e: Throwable)
}
