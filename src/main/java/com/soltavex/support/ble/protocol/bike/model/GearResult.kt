package com.soltavex.support.ble.protocol.bike.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

/** The rear gear the bike reports: one byte. An empty payload keeps the previous gear. */
class GearResult : BufferDeserializable {
    var currentGear = 0

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.isEmpty()) return
        currentGear = BufferConverter(buffer).u8
    }

    override fun toString() = "GearResult(currentGear=$currentGear)"
}
