/*
 * Parses a single history record reply, which has the same layout as the full history record
 * without its leading count byte.
 */
package com.soltavex.support.ble.protocol.box.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

class BoxLockUnlockHistoryOne : BufferDeserializable {
    var historyId: Int = 0
    var timestamp: Long = 0L
    var useId: Long = 0L
    var event: Int = 0

    override fun setBuffer(buffer: ByteArray) {
        // Ten bytes is 1+4+4+1. Any shorter buffer is ignored, and the fields keep their current
        // values.
        if (buffer.size < 10) return

        val bufferConvert = BufferConverter(buffer)
        historyId = bufferConvert.u8
        timestamp = bufferConvert.u32
        useId = bufferConvert.u32
        event = bufferConvert.u8
    }

    override fun toString(): String {
        return "BoxLockUnlockHistory(historyId=$historyId," +
                " timestamp=$timestamp" + "," +
                "useId=$useId, event=$event)"
    }
}
