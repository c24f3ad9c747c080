package com.soltavex.support.ble.rover.annotations

/** The parameter is written as one byte. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class U8
