/*
 * Builds an outgoing frame by putting a 16-bit CRC, computed over the payload inherited from Pack,
 * in front of that payload. Only 18-, 126- and 130-byte payloads are accepted, and each gives a
 * frame two bytes longer; any other size throws BleException with code 10.
 */
package com.soltavex.support.ble.protocol.base

import com.soltavex.support.ble.exception.BleException
import com.soltavex.support.ble.protocol.Pack
import com.soltavex.support.ble.utils.BufferConverter
import com.soltavex.support.ble.utils.CRC

/**
 * 写包：在 payload 前加 CRC16 校验
 */
class WritePack : Pack() {
    override fun getBuffer(): ByteArray {
        if (payload.size == 18) {
            val builder = BufferConverter(20)
            val crc = CRC.crc16(payload)
            // The CRC is written before the payload, so an 18-byte payload gives a 20-byte frame
            // with the checksum in bytes 0–1 and the payload in bytes 2–19.
            builder.putU16(crc)
            builder.putBytes(payload)
            return builder.buffer()
        } else if (payload.size == 126) {
            val builder = BufferConverter(128)
            val crc = CRC.crc16(payload)
            builder.putU16(crc)
            builder.putBytes(payload)
            return builder.buffer()
        } else if (payload.size == 130) {
            val builder = BufferConverter(132)
            val crc = CRC.crc16(payload)
            builder.putU16(crc)
            builder.putBytes(payload)
            return builder.buffer()
        }

        throw BleException(10, "payload长度不合法, 目标: 18或130, 当前: " + payload.size)
    }

    public override fun setBuffer(buffer: ByteArray) {

    }
}
