/*
 * Receives countdown ticks with a time value, plus a completion signal.
 */
package com.obmerix.commonutils.network

interface OnCountdownListener {
    fun onTick(time: Long)
    fun onFinish()
}
