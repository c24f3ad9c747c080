package com.soltavex.support.ble.protocol.bsj

import com.soltavex.support.ble.protocol.Pack
import com.soltavex.support.ble.utils.BufferConverter

/**
 * The standard frame, requests and replies alike: lead byte 0xAA, u16 command, u8 payload length,
 * then the payload.
 */
open class BSJPack : Pack() {
    override fun getBuffer(): ByteArray = BufferConverter(HEADER_SIZE + payload.size)
        .putU8(HEAD).putU16(command).putU8(payload.size).putBytes(payload).buffer()

    override fun setBuffer(buffer: ByteArray) {
        val bc = BufferConverter(buffer)
        bc.getU8()
        command = bc.getU16()
        payload = bc.getBytes(bc.getU8())
    }

    companion object {
        const val HEAD = 0xAA
        const val HEADER_SIZE = 4
    }
}
