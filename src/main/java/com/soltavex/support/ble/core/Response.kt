package com.soltavex.support.ble.core

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The reply slot of one reply cmd. A waiting call awaits it, and a subscription (resultCall) hears
 * every reply and push that arrives under the cmd.
 */
class Response {
    @Volatile
    var resultCall: ResultCall? = null

    @Volatile
    var result: ByteArray? = null
        private set

    @Volatile
    private var latch = CountDownLatch(1)

    fun reset() {
        result = null
        latch = CountDownLatch(1)
    }

    /** True when a reply came within timeout ms. */
    fun await(timeout: Long): Boolean = latch.await(timeout, TimeUnit.MILLISECONDS)

    fun onReply(payload: ByteArray) {
        result = payload
        latch.countDown()
        resultCall?.onResult(payload)
    }
}

interface ResultCall {
    fun onResult(payload: ByteArray)
}
