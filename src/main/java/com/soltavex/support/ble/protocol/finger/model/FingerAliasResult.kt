package com.soltavex.support.ble.protocol.finger.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.HexString

class FingerAliasResult : BufferDeserializable {
    var isSuccess = false
    var data = ByteArray(0)

    override fun setBuffer(buffer: ByteArray) {
        // The first byte is the status (only 1 means success); the whole payload stays in data. An
        // empty payload leaves both unchanged.
        if (buffer.isEmpty()) return
        data = buffer
        isSuccess = buffer[0].toInt() == 1
    }

    override fun toString() = "FingerAliasResult(isSuccess=$isSuccess, data=${HexString.valueOf(data)})"
}
