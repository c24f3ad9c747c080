package com.soltavex.support.ble.protocol.base.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

/**
 * Reply to a transfer start or pack: u8 status (0 means success), then the u16 pack it
 * acknowledges. A one-byte payload carries the status alone.
 */
class WriteResult : BufferDeserializable {
    var isSuccess = false
    var pack = 0

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.isEmpty()) return
        val converter = BufferConverter(buffer)
        isSuccess = converter.u8 == 0
        if (buffer.size >= 3) pack = converter.u16
    }

    override fun toString() = "WriteResult(isSuccess=$isSuccess, pack=$pack)"
}
