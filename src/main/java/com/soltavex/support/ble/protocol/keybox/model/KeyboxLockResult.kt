/*
 * Decodes a six-byte lock reply in order: a success byte, a key status byte and a four-byte
 * timestamp. The status bits are then split into three slot flags.
 */
package com.soltavex.support.ble.protocol.keybox.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

/**
 * 键盒锁定数据
 */
class KeyboxLockResult : BufferDeserializable {
    var isSuccess = false
    var keyStatus = 0
    var isUse1 = false
    var isUse2 = false
    var isUse3 = false
    var timestamp = 0L

    override fun setBuffer(buffer: ByteArray) {
        // 1 + 1 + 4 bytes gives the required 6; any other length keeps earlier values.
        if (buffer.size != 6) return
        BufferConverter(buffer).run {
            isSuccess = u8 == 1
            keyStatus = u8
            timestamp = u32
            // each bit of keyStatus marks one key slot as in use
            isUse1 = (keyStatus and 0x01) == 0x01
            // Example: keyStatus 0x05 sets isUse1 and isUse3 but not isUse2, and higher bits are
            // ignored.
            isUse2 = (keyStatus and 0x02) == 0x02
            isUse3 = (keyStatus and 0x04) == 0x04
        }
    }
    override fun toString() = "KeyboxLockResult(isSuccess=${isSuccess}, keyStatus=${keyStatus}, isUse1=${isUse1}, isUse2=${isUse2}, isUse3=${isUse3}, timestamp=${timestamp})"
}
