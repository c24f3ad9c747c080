/*
 * Keeps the whole raw reply of an FE read as bytes, and toString prints them as hex.
 */
package com.soltavex.support.ble.protocol.base.fe

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter
import com.soltavex.support.ble.utils.HexString

/**
 * FE 读取结果
 */
class FeReadResult : BufferDeserializable {
    /**
     * Starts empty, so toString works before setBuffer is called.
     */
    var data = ByteArray(0)

    override fun setBuffer(buffer: ByteArray) {
        val reader = BufferConverter(buffer)
        // Reads every byte of the buffer, with no header or length field skipped.
        data = reader.getBytes(buffer.size)
    }

    override fun toString(): String {
        return "WTopReadResult(data=" + HexString.valueOf(data) + ")"
    }
}
