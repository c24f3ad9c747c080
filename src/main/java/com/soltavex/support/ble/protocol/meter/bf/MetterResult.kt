/*
 * Holds an optional success value or error text, both null by default.
 */
package com.soltavex.support.ble.protocol.meter.bf

data class MetterResult<T>(
    val success:T? = null,
    val error: String? = null
)
