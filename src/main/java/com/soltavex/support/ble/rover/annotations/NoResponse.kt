package com.soltavex.support.ble.rover.annotations

/** The command is sent once and no reply is awaited. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class NoResponse
