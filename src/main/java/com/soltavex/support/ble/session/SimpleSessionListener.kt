/*
 * Empty bodies for every ISessionListener callback, so a subclass overrides only the events it
 * cares about.
 */
package com.soltavex.support.ble.session

import android.bluetooth.BluetoothDevice

open class SimpleSessionListener : ISessionListener {
    override fun onConnecting() {}
    override fun onConnected() {}
    override fun onReady() {}
    override fun onDisconnected() {}
    override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {}
    override fun onDeviceNoSupport() {}
    override fun onDeviceNoFound() {}
}
