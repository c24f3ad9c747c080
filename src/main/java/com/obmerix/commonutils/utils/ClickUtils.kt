package com.obmerix.commonutils.utils

import android.os.SystemClock

/**
 * Drops rapid repeats per key: a call within interval ms of the last accepted call with the same
 * key is "fast".
 */
object ClickUtils {
    private class Window(val time: Long, val interval: Long)

    private val last = HashMap<Any, Window>()

    fun isFastClick(interval: Long, key: Any): Boolean {
        val now = SystemClock.elapsedRealtime()
        val previous = last[key]
        if (previous != null && now - previous.time < interval) return true
        last[key] = Window(now, interval)
        return false
    }

    /** The ms left of the key's current window, 0 once it has passed. */
    fun getFastResidueTime(key: Any): Long {
        val previous = last[key] ?: return 0
        return maxOf(0, previous.interval - (SystemClock.elapsedRealtime() - previous.time))
    }
}
