package com.soltavex.support.ble.protocol.base.model

import com.soltavex.support.ble.core.BufferDeserializable

/** A reply whose payload carries nothing. */
class EmptyResult : BufferDeserializable {
    override fun setBuffer(buffer: ByteArray) {
    }

    override fun toString() = "EmptyResult()"
}
