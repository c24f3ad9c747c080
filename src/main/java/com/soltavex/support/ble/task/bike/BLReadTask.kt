package com.soltavex.support.ble.task.bike

import com.soltavex.support.ble.core.ISession
import com.soltavex.support.ble.rover.CommandManager
import com.soltavex.support.ble.task.OnProgressListener
import com.soltavex.support.ble.task.ProgressTask
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Reads the bike's info text ("H_Ver:2.55,PTOTECT:1,...") slice by slice with readInfo; each reply
 * is u16 total length, then the slice. Completes with the whole text.
 */
class BLReadTask(private val session: ISession, listener: OnProgressListener<String>) : ProgressTask<String>(listener) {

    override fun run(): String {
        val text = ByteArrayOutputStream()
        var total = Int.MAX_VALUE
        while (isRunning && text.size() < total) {
            val data = session.call(CommandManager.getBlCommand().readInfo(text.size(), SLICE)).execute()?.result?.data
            if (data == null || data.size < 2) throw IOException("bad info reply")
            total = (data[0].toInt() and 0xFF) shl 8 or (data[1].toInt() and 0xFF)
            if (data.size == 2 && text.size() < total) throw IOException("info text ends early")
            text.write(data, 2, data.size - 2)
            progress(total, text.size(), text.size().toLong())
        }
        return text.toString("UTF-8")
    }

    companion object {
        const val SLICE = 128
    }
}
