/*
 * Decodes a one-byte device reply into a success flag, where only the value 1 counts as success.
 */
package com.soltavex.support.ble.protocol.keybox.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

/**
 * keybox设置出货数据
 */
class DisableFactorySettingsResult : BufferDeserializable {
    var isSuccess = false

    override fun setBuffer(buffer: ByteArray) {
        // Any other length returns early and leaves isSuccess unchanged.
        if (buffer.size != 1) return
        isSuccess = BufferConverter(buffer).u8 == 1
    }

    override fun toString() = "DisableFactorySettingsResult(isSuccess=${isSuccess})"
}
