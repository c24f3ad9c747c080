/*
 * Parses an IOT upgrade request frame into public fields through setBuffer, and formats them as
 * English or Chinese text.
 */
package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter2

/**
 * IOT upgrade request data structure
 */
class BfOtaRequest: BufferDeserializable {
    override fun setBuffer(buffer: ByteArray) {
        // Buffers shorter than 10 bytes are ignored, so every field keeps its old value; 10 bytes
        // covers two u8, one u32 and two u16 reads.
        if (buffer.size < 10) return
        data = buffer
        val converter = BufferConverter2(data)
        command = converter.u8
        cmd = converter.u8
        dataStart = converter.u32.toLong()
        // Narrowed to Int, so a start above Int.MAX_VALUE wraps to a negative value.
        currentPack = dataStart.toInt()
        dataLength = converter.u16
        packLength = converter.u16
        // Optional trailing field, read only when two more bytes are present.
        if (data.size >= 12) dataIndex = converter.u16
    }

    override fun toString(): String {
        return "IOT upgrade request (command=$command,cmd=$cmd,currentPack=$currentPack,dataStart=$dataStart,dataLength=$dataLength,packLength=$packLength)"
    }

    fun toStringCn(): String {
        return "IOT升级请求（command=$command,cmd=$cmd,currentPack=$currentPack,dataStart=$dataStart,dataLength=$dataLength,packLength=$packLength)"
    }

    var data: ByteArray = byteArrayOf()
    var command: Int = 0
    var cmd: Int = 0
    var currentPack: Int = 0
    var dataStart: Long = 0
    var dataLength: Int = 0
    var packLength: Int = 0
    var dataIndex: Int = 0
}
