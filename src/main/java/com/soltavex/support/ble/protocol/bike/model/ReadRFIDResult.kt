/*
 * Reads an 8-byte RFID payload as two 32-bit halves and joins them into a 64-bit card id and a
 * 16-digit hex card number.
 */
package com.soltavex.support.ble.protocol.bike.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter

class ReadRFIDResult : BufferDeserializable {
    var high = 0L
    var low = 0L
    var cardId = 0L
    var cardNumber = ""

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size != 8) {
            return
        }
        val converter = BufferConverter(buffer)
        high = converter.u32.toLong()
        low = converter.u32.toLong()
        // Infix calls group left to right, so this is (high shl 32) or low. For example, high=1
        // and low=2 give 4294967298, printed as 0000000100000002.
        cardId = high shl 32 or low
        cardNumber = String.format("%016X", cardId)
    }

    override fun toString(): String {
        return "ReadRFIDResult(high=$high, low=$low, cardId=$cardId, cardNumber=$cardNumber)"
    }
}
