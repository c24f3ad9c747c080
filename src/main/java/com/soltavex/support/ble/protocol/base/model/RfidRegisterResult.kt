/*
 * Decodes an RFID register reply. One status byte becomes result, and the next eight bytes become
 * cardId as hex; an empty buffer leaves both fields at their defaults.
 */
package com.soltavex.support.ble.protocol.base.model

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter
import com.soltavex.support.ble.utils.HexString

class RfidRegisterResult : BufferDeserializable {

    var result: Int = 0
    var cardId: String = ""

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.isEmpty()) {
            return
        }
        val reader = BufferConverter(buffer)
        println("RfidRegisterResult data:${HexString.valueOf(buffer)}")
        result = reader.getU8()
        // The spaces in the HexString output are removed so that cardId is one unbroken hex
        // string.
        cardId = HexString.valueOf(reader.getBytes(8)).replace(" ", "")
    }

    override fun toString(): String {
        return "RfidRegisterResult Result(result=$result,cardId=$cardId)"
    }
}
