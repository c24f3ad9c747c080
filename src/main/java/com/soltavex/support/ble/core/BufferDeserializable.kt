package com.soltavex.support.ble.core

/**
 * A reply model filled from a reply payload. Each reply gets a fresh instance.
 */
interface BufferDeserializable {
    fun setBuffer(buffer: ByteArray)
}
