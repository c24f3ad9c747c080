package com.soltavex.support.ble.rover.annotations

/** The parameter is written as 32 bits, big-endian. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class U32
