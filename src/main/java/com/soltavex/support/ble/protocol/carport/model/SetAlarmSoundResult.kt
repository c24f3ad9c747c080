/*
 * Reads a single status byte from a buffer and marks success only when that byte is zero.
 */
package com.soltavex.support.ble.protocol.carport.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

class SetAlarmSoundResult : BufferDeserializable {
    var isSuccess = false
    override fun setBuffer(buffer: ByteArray) {
        // A buffer of the wrong size returns early and keeps the previous isSuccess.
        if (buffer.size != 1) {
            return
        }
        val converter = BufferConverter(buffer)
        isSuccess = converter.u8 == 0
    }

    override fun toString(): String {
        return "SetAlarmSoundResult(isSuccess=$isSuccess)"
    }
}
