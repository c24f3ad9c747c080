/*
 * Decodes a received reply buffer into a BSJ pack by reading a 16-bit command and a length byte,
 * then keeping a one-byte status payload.
 */
package com.soltavex.support.ble.protocol.bsj

import com.soltavex.support.ble.core.IPack
import com.soltavex.support.ble.utils.BufferConverter
import com.soltavex.support.ble.utils.HexString

class BSJReplyPack: BSJPack() {
    companion object {
        // Return a new instance from buffer data
        fun from(buffer: ByteArray): IPack {
            // The pack is returned even if parsing stopped early, so the caller may get a command
            // with no payload.
            val pack = BSJReplyPack()
            pack.setBuffer(buffer)
            return pack
        }
    }

    override fun setBuffer(buffer: ByteArray) {
        val bc = BufferConverter(buffer)

        bc.getU8()  // leading byte, skipped
        command = bc.getU16()   // command field
        val len = bc.getU8()    // payload length field
        debug("recv: cmd= " + HexString.valueOf(command) + ", len= " + len)
        if (len != 1) { // expected len is 1
            debug("len error: " + len)
            // On a bad length, payload keeps whatever value it had before.
            return
        }
        payload = bc.getBytes(len)
        val status = payload[0]
        // Status zero counts as success, but the result is only logged and never stored.
        val result = status == 0.toByte()
        debug("bsj reply command = " + HexString.valueOf(command) + ", result = " + result)
    }
}
