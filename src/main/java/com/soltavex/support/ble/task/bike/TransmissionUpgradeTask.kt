package com.soltavex.support.ble.task.bike

import com.soltavex.support.ble.core.ISession
import com.soltavex.support.ble.rover.CommandManager
import com.soltavex.support.ble.task.OnProgressListener
import com.soltavex.support.ble.task.ProgressTask
import com.soltavex.support.ble.utils.CRC
import java.io.File
import java.io.IOException

/**
 * Sends a firmware file to the bike: startWrite (pack count, CRC16 of the file, target device
 * type and key; the CRC covers the padded image), then the file in packs of maxMemorySize bytes (16 or 128, the last one padded
 * with 0xFF), each acknowledged before the next. Completes with true once the last pack is taken.
 */
class TransmissionUpgradeTask(
    private val session: ISession,
    private val file: File,
    private val deviceType: Int,
    private val key: String,
    private val maxMemorySize: Int,
    listener: OnProgressListener<Boolean>
) : ProgressTask<Boolean>(listener) {

    override fun run(): Boolean {
        val bytes = file.readBytes()
        val total = (bytes.size + maxMemorySize - 1) / maxMemorySize
        val image = bytes.copyOf(total * maxMemorySize)
        image.fill(0xFF.toByte(), bytes.size)
        val commands = CommandManager.getBlCommand()
        val start = session.call(commands.startWrite(TYPE_FIRMWARE, total, CRC.crc16(image), deviceType, key)).timeout(TIMEOUT).execute()?.result
        if (start?.isSuccess != true) throw IOException("transfer refused")
        for (pack in 0 until total) {
            if (!isRunning) return false
            val from = pack * maxMemorySize
            val chunk = image.copyOfRange(from, from + maxMemorySize)
            val reply = session.call(commands.write(pack, chunk)).timeout(TIMEOUT).execute()?.result
            if (reply?.isSuccess != true) throw IOException("pack $pack refused")
            progress(total, pack + 1, (from + maxMemorySize).toLong())
        }
        return true
    }

    companion object {
        const val TYPE_FIRMWARE = 1
        const val TIMEOUT = 3000L
    }
}
