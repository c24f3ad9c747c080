/*
 * Same shape as CommonEvent, but it has one code, 0, and the payload argument must always be
 * passed.
 */
package com.obmerix.commonutils.event

class DeviceListEvent {

    companion object {
        const val DEVICE_LIST = 0
    }

    @JvmField val type: Int
    @JvmField val `object`: Any?

    constructor(type: Int, any: Any?) {
        this.type = type
        `object` = any
    }

    fun getType(): Int = type
    fun getObject(): Any? = `object`
}
