package com.soltavex.support.ble.task

/** How far a task is: finishPack of totalPack units, as a percentage, at speed bytes per second. */
data class Progress(val totalPack: Int, val finishPack: Int, val percent: Int, val speed: Long)
