package com.obmerix.commonutils.network.bean

import android.bluetooth.BluetoothDevice

/** A device found by a Bluetooth scan, with its signal and, once known, the server's record. */
class ScanBean(var device: BluetoothDevice?, var rssi: Int) {
    var deviceBean: DeviceBean? = null
}
