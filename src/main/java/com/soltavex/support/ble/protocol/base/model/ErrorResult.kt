package com.soltavex.support.ble.protocol.base.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

class ErrorResult : BufferDeserializable {
    var code = 0

    override fun setBuffer(buffer: ByteArray) {
        // One error code byte; an empty payload keeps the previous code.
        if (buffer.isEmpty()) return
        code = BufferConverter(buffer).u8
    }

    override fun toString() = "ErrorResult(code=$code)"
}
