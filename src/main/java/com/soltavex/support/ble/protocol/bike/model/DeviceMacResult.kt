/*
 * Decodes a device type byte followed by a 6-byte MAC address, which HexString joins into a
 * colon-separated string.
 */
package com.soltavex.support.ble.protocol.bike.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter
import com.soltavex.support.ble.utils.HexString

class DeviceMacResult : BufferDeserializable {
    var deviceType //设备类型
            = 0
    var mac: String = ""

    override fun setBuffer(buffer: ByteArray) {
        // Only an empty buffer is rejected here. A non-empty one is read as a 1-byte type and then
        // the next 6 bytes.
        if (buffer.size == 0) {
            return
        }
        val converter = BufferConverter(buffer)
        deviceType = converter.u8
        mac = HexString.valueOf(converter.getBytes(6), ":")
    }

    override fun toString(): String {
        return "DeviceMacResult(deviceType=$deviceType, mac=$mac)"
    }
}
