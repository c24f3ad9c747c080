/*
 * Parses one record of the full history reply into mutable fields read in order from the buffer,
 * starting with a history count byte.
 */
package com.soltavex.support.ble.protocol.box.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

class BoxLockUnlockHistoryAll : BufferDeserializable {
    var historyCount: Int = 0
    var historyId: Int = 0
    var timestamp: Long = 0L
    var useId: Long = 0L
    var event: Int = 0

    override fun setBuffer(buffer: ByteArray) {
        // Eleven bytes is 1+1+4+4+1. Shorter input returns without touching any field, so a new
        // instance keeps its zeros.
        if (buffer.size < 11) return

        val bufferConvert = BufferConverter(buffer)
        historyCount = bufferConvert.u8
        historyId = bufferConvert.u8
        timestamp = bufferConvert.u32
        useId = bufferConvert.u32
        event = bufferConvert.u8
    }

    override fun toString(): String {
        return "BoxLockUnlockHistoryAll(historyCount = $historyCount " + "," +
                "historyId=$historyId, timestamp=$timestamp" + "," +
                "useId=$useId, event=$event)"
    }
}
