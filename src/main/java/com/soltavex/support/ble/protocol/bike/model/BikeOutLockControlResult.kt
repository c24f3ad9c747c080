/*
 * Decodes a 2-byte lock control reply into an operation code and a success flag taken from the
 * status byte.
 */
package com.soltavex.support.ble.protocol.bike.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

class BikeOutLockControlResult : BufferDeserializable {
    var operation //操作类型
            = 0
    // status byte 0 means success
    var isSuccess = false

    override fun setBuffer(buffer: ByteArray) {
        // The reply is one operation byte plus one status byte. Other lengths are ignored and
        // leave both fields unchanged.
        if (buffer.size != 2) {
            return
        }
        val converter = BufferConverter(buffer)
        operation = converter.u8
        isSuccess = converter.u8 == 0
    }

    override fun toString(): String {
        return "BikeOutLockControlResult(operation=$operation, isSuccess=$isSuccess)"
    }
}
