/*
 * Parses a timer event reply into mutable fields, read in order from the front of the buffer.
 */
package com.soltavex.support.ble.protocol.box.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

class BoxLockTimerEvent : BufferDeserializable {
    var timerCount: Int = 0
    var timerId: Int = 0
    var timestamp: Long = 0L
    var event: Int = 0
    var period: Int = 0

    override fun setBuffer(buffer: ByteArray) {
        // Eight bytes is 1+1+4+1+1 for the five fields. A shorter buffer returns early and leaves
        // the fields at their previous values, which are zero on a new instance.
        if (buffer.size < 8) return

        val bufferConvert = BufferConverter(buffer)
        timerCount = bufferConvert.u8
        timerId = bufferConvert.u8
        timestamp = bufferConvert.u32
        event = bufferConvert.u8
        period = bufferConvert.u8
    }

    override fun toString(): String {
        return "BoxLockTimerEvent(timerCount = $timerCount " + "," +
                "timerId=$timerId, timestamp=$timestamp" + "," +
                "event=$event, period=$period)"
    }
}
