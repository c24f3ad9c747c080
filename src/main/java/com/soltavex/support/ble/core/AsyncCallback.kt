package com.soltavex.support.ble.core

/** Result of an async call, delivered on the main thread. */
interface AsyncCallback<T> {
    fun onSuccess(call: ISessionCall<T>, data: IResp<T>)
    fun onFailure(call: ISessionCall<T>, e: Throwable)
}
