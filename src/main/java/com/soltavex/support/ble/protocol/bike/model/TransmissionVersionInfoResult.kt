/*
 * Keeps a non-empty transmission version payload as raw bytes without decoding it, and prints it
 * in hex.
 */
package com.soltavex.support.ble.protocol.bike.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.HexString

class TransmissionVersionInfoResult : BufferDeserializable {
    var data: ByteArray = ByteArray(0)

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size == 0) {
            return
        }
        // This holds the same array the caller passed in, with no copy. An empty buffer leaves the
        // earlier data in place.
        data = buffer
    }

    override fun toString(): String {
        return "TransmissionVersionInfoResult(data=${HexString.valueOf(data)})"
    }
}
