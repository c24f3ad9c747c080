package com.soltavex.support.ble.rover.annotations

/** The command's cmd, and the cmd its reply arrives under when that differs (0: the same). */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class CommandID(val value: Int, val responseCmd: Int = 0)
