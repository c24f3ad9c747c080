/*
 * Decodes a reply whose first byte is a status value, exposed as result.
 */
package com.soltavex.support.ble.protocol.base.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

/**
 * 通用 单字节 结果
 */
class IntResult : BufferDeserializable {
    var result: Int = 0

    override fun setBuffer(buffer: ByteArray) {
        // An empty buffer leaves result unchanged, which is 0 on a new instance, and reads
        // nothing.
        if (buffer.isEmpty()) {
            return
        }
        val reader = BufferConverter(buffer)
        result = reader.getU8()
    }

    override fun toString(): String {
        return "IntResult Result(result=$result" + ")"
    }
}
