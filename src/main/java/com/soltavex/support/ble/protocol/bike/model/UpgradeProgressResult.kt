/*
 * Decodes a 2-byte upgrade progress report into a type code and a percentage, one byte each.
 */
package com.soltavex.support.ble.protocol.bike.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

class UpgradeProgressResult : BufferDeserializable {
    var type: Int = 0
    var percentage: Int = 0

    override fun setBuffer(buffer: ByteArray) {
        // The payload must be exactly 2 bytes, the type first and then the percentage. Other sizes
        // keep both earlier values.
        if (buffer.size != 2) {
            return
        }
        val converter = BufferConverter(buffer)
        type = converter.u8
        percentage = converter.u8
    }

    override fun toString(): String {
        return "UpgradeProgressResult(type=$type, percentage=$percentage)"
    }
}
