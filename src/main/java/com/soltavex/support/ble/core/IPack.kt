package com.soltavex.support.ble.core

/**
 * One frame on the link: getBuffer gives the bytes to write, setBuffer reads a received frame.
 */
interface IPack {
    fun getBuffer(): ByteArray
    fun setBuffer(buffer: ByteArray)
}
