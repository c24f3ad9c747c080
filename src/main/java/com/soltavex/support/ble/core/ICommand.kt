package com.soltavex.support.ble.core

/**
 * A request to the device. The reply arrives under responseCmd, or under cmd when responseCmd is
 * 0; onResult turns the reply payload into the result model.
 */
interface ICommand<T> {
    var cmd: Int
    val responseCmd: Int
    val isNoResponse: Boolean
    fun onResult(result: ByteArray?): T?
    fun toPack(): IPack
}
