/*
 * Decodes an 8-byte bike status payload into power, speed mode, speed and two mileage counts, read
 * in that order through a BufferConverter.
 */
package com.soltavex.support.ble.protocol.bike.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

class BikeInfoResult : BufferDeserializable {
    var power //电量
            = 0
    var speedMode = 0
    var speed //速度
            = 0
    var singleRidingMileage //单程骑行里程
            = 0
    var remainingMileage //剩余里程
            = 0

    override fun setBuffer(buffer: ByteArray) {
        // Two one-byte and three two-byte fields make exactly 8 bytes. Any other size returns
        // early, so every field keeps its earlier value.
        if (buffer.size != 8) {
            return
        }
        val converter = BufferConverter(buffer)
        power = converter.u8
        speedMode = converter.u8
        speed = converter.u16
        singleRidingMileage = converter.u16
        remainingMileage = converter.u16
    }

    override fun toString(): String {
        return "BikeInfoResult(power=$power, speedMode=$speedMode, speed=$speed, singleRidingMileage=$singleRidingMileage, remainingMileage=$remainingMileage)"
    }
}
