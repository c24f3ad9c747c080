package com.soltavex.support.ble.session

import android.bluetooth.BluetoothDevice

/**
 * A session's progress, on the main thread: connecting, connected (the link is up and the
 * handshake runs), ready (the device accepted the key), disconnected; or one of the failures.
 */
interface ISessionListener {
    fun onConnecting()
    fun onConnected()
    fun onReady()
    fun onDisconnected()
    fun onError(device: BluetoothDevice, message: String, errorCode: Int) {}
    fun onDeviceNoSupport() {}
    fun onDeviceNoFound() {}
}
