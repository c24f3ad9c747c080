package com.soltavex.support.ble.protocol.base

import com.soltavex.support.ble.core.IPack
import com.soltavex.support.ble.protocol.Command

/**
 * A transfer command: its data goes out as a WritePack (CRC16 + data, no cmd on the wire); its
 * reply, if any, arrives as a standard frame under responseCmd.
 */
class TransmissionCommand<T>(cmd: Int, responseCmd: Int, isNoResponse: Boolean, data: ByteArray, resultClass: Class<*>?) :
    Command<T>(cmd, responseCmd, isNoResponse, data, resultClass) {

    override fun toPack(): IPack = WritePack().also { it.payload = data }
}
