package com.soltavex.support.ble.protocol.box.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.HexString

class BoxLockResult : BufferDeserializable {
    var isSuccess = false
    var data = ByteArray(0)

    override fun setBuffer(buffer: ByteArray) {
        // The first byte is the status (0 means success); the whole payload stays in data. An empty
        // payload leaves both unchanged.
        if (buffer.isEmpty()) return
        data = buffer
        isSuccess = buffer[0].toInt() == 0
    }

    override fun toString() = "BoxLockResult(isSuccess=$isSuccess, data=${HexString.valueOf(data)})"
}
