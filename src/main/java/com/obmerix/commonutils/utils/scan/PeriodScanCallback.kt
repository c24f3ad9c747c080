package com.obmerix.commonutils.utils.scan

import android.bluetooth.BluetoothAdapter

/** A scan that ScanUtils stops after timeout ms (then onScanTimeout) or on request (onScanCancel). */
abstract class PeriodScanCallback(val timeout: Long) : BluetoothAdapter.LeScanCallback {
    abstract fun onScanTimeout()

    abstract fun onScanCancel()
}
