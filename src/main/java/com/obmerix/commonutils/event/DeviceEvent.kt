/*
 * Pairs a device MAC with one of the status codes below. As a data class, equality compares both
 * fields, and both can be reassigned.
 */
package com.obmerix.commonutils.event

data class DeviceEvent(
    var mac: String,
    var status: Int
) {
    companion object {
        const val STATUS_DISCONNECTED = 1
        const val STATUS_CONNECTING = 2
        const val STATUS_CONNECTED = 3
        const val STATUS_DEVICE_NO_SUPPORT = 4
        const val STATUS_ERROR = 5
        const val STATUS_READY = 6
        const val STATUS_DEVICE_NO_FOUND = 7
        const val STATUS_BLUETOOTH_IS_NOT_TURNED_ON = 8
    }
}
