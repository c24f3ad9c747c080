/*
 * startLeScan wraps a PeriodScanCallback in a platform ScanCallback, records the pair in scans and
 * schedules a stop after cb.timeout. stop removes the pair, halts that scan and returns whether
 * one was active. As a result, onScanTimeout or onScanCancel fires at most once per scan.
 */
package com.obmerix.commonutils.utils.scan

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper

/** Bluetooth LE scans of a fixed period, through the adapter's BluetoothLeScanner. */
@SuppressLint("MissingPermission")
object ScanUtils {
    private val handler = Handler(Looper.getMainLooper())
    private val scans = HashMap<PeriodScanCallback, ScanCallback>()

    fun isEnable(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    fun startLeScan(cb: PeriodScanCallback) {
        val scanner = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner ?: return
        val le = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // Each result is relayed in the old LeScanCallback shape; a missing scan record
                // gives null bytes.
                cb.onLeScan(result.device, result.rssi, result.scanRecord?.bytes)
            }
        }
        // Starting again with the same cb stops its earlier scan. The earlier timer then finds a
        // different ScanCallback in the map and does nothing.
        scans.put(cb, le)?.let { scanner.stopScan(it) }
        scanner.startScan(le)
        handler.postDelayed({
            if (scans[cb] === le && stop(cb)) cb.onScanTimeout()
        }, cb.timeout)
    }

    fun stopLeScan(cb: PeriodScanCallback?) {
        if (cb != null && stop(cb)) cb.onScanCancel()
    }

    private fun stop(cb: PeriodScanCallback): Boolean {
        val le = scans.remove(cb) ?: return false
        BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner?.stopScan(le)
        return true
    }
}
