/*
 * Decodes a 6-byte front unit status into two battery values, the current front gear and a shift
 * state.
 */
package com.soltavex.support.ble.protocol.bike.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

class FrontStatusResult : BufferDeserializable {
    var batteryFront: Int = 0
    var batteryLeftFingerpicking: Int = 0
    var currentFrontGear: Int = 0
    var shiftGearsState: Int = 0

    override fun setBuffer(buffer: ByteArray) {
        // Widths are 2 + 2 + 1 + 1 = 6 bytes, read in field order. A payload of any other size
        // leaves all four fields unchanged.
        if (buffer.size != 6) {
            return
        }
        val converter = BufferConverter(buffer)
        batteryFront = converter.u16
        batteryLeftFingerpicking = converter.u16
        currentFrontGear = converter.u8
        shiftGearsState = converter.u8
    }

    override fun toString(): String {
        return "FrontStatusResult(batteryFront=$batteryFront, batteryLeftFingerpicking=$batteryLeftFingerpicking, currentFrontGear=$currentFrontGear, shiftGearsState=$shiftGearsState)"
    }
}
