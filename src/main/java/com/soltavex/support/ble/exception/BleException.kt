package com.soltavex.support.ble.exception

/**
 * An SDK error with a code: 1 Bluetooth off, 10 illegal payload length, 20 command failed,
 * 21 command timed out.
 */
open class BleException(val code: Int, message: String, cause: Throwable? = null) : RuntimeException(message, cause)
