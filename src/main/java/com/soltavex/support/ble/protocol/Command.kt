package com.soltavex.support.ble.protocol

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.core.ICommand
import com.soltavex.support.ble.core.IPack
import com.soltavex.support.ble.protocol.bsj.BSJPack
import com.soltavex.support.ble.utils.HexString

/**
 * A command made by CommandManager: its cmd, its encoded parameters (data) and the model class
 * its reply fills (null or Void for none). It goes out as a standard frame.
 */
open class Command<T>(
    override var cmd: Int,
    override val responseCmd: Int,
    override val isNoResponse: Boolean,
    val data: ByteArray,
    private val resultClass: Class<*>?
) : ICommand<T> {

    /** A fresh model per reply; a payload too short for the model gives null. */
    @Suppress("UNCHECKED_CAST")
    override fun onResult(result: ByteArray?): T? {
        if (isNoResponse || resultClass == null || resultClass == Void::class.java) return null
        val model = resultClass.newInstance()
        if (model is BufferDeserializable) {
            try {
                model.setBuffer(result ?: ByteArray(0))
            } catch (e: RuntimeException) {
                return null
            }
        }
        return model as T
    }

    override fun toPack(): IPack = BSJPack().also {
        it.command = cmd
        it.payload = data
    }

    override fun toString(): String = javaClass.simpleName + "(cmd=" + HexString.valueOf(cmd) + ", data=" + HexString.valueOf(data) + ")"
}
