package com.obmerix.commonutils.utils.scan

import android.bluetooth.BluetoothAdapter

/**
 * A scan callback that ScanUtils stops after timeout ms; a scan stopped by the caller reports
 * onScanCancel instead.
 */
abstract class PeriodScanCallback(val timeout: Long) : BluetoothAdapter.LeScanCallback {

    abstract fun onScanTimeout()

    abstract fun onScanCancel()
}
