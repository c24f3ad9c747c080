/*
 * Decodes a 3- or 4-byte payload into up to four one-byte key values. Buffer order is abKey, aKey,
 * cKey, then bKey.
 */
package com.soltavex.support.ble.protocol.bike.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

class FingerOrderResult : BufferDeserializable {
    var abKey: Int = 0
    var aKey: Int = 0
    var cKey: Int = 0
    var bKey: Int = 0

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size != 3 && buffer.size != 4) {
            return
        }
        val converter = BufferConverter(buffer)
        abKey = converter.u8
        aKey = converter.u8
        cKey = converter.u8
        // Only a 4-byte payload carries bKey. After a 3-byte payload, bKey keeps whatever value it
        // held before.
        if (buffer.size == 4) {
            bKey = converter.u8
        }
    }

    override fun toString(): String {
        return "FingerOrderResult(abKey=$abKey, aKey=$aKey, cKey=$cKey ,bKey=$bKey)"
    }
}
