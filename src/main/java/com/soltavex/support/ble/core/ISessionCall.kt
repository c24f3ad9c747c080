/*
 * The setters return a call for chaining; the call then runs blocking through execute, queued
 * through enqueue, async, or as a subscription, and can be cancelled.
 */
package com.soltavex.support.ble.core

interface ISessionCall<T> {
    fun session(session: ISession): ISessionCall<T>
    fun retry(retry: Int): ISessionCall<T>
    fun timeout(timeout: Long): ISessionCall<T>
    fun asyncTimeout(timeout: Long): ISessionCall<T>
    fun sendInterval(interval: Long): ISessionCall<T>
    fun retryInterval(interval: Long): ISessionCall<T>
    fun subscribe(callback: NotifyCallback<T>)
    fun asyncCall(callback: AsyncCallback<T>)
    fun execute(): IResp<T>?
    fun enqueue(callback: SessionCallback<T>?)
    fun cancel()
    fun dispatcher(dispatcher: IDispatcher): ISessionCall<T>
}
