package com.obmerix.commonutils.utils.scan

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper

/**
 * BLE scans through the adapter's BluetoothLeScanner. Each scan ends on the main thread after
 * its callback's timeout (onScanTimeout) or when stopLeScan is called (onScanCancel).
 */
@SuppressLint("MissingPermission")
object ScanUtils {
    private val handler = Handler(Looper.getMainLooper())
    private val scans = HashMap<PeriodScanCallback, Pair<android.bluetooth.le.ScanCallback, Runnable>>()

    fun isEnable(): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        return adapter != null && adapter.isEnabled
    }

    fun startLeScan(callback: PeriodScanCallback) {
        val scanner = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner ?: return
        stopScan(callback)
        val leCallback = object : android.bluetooth.le.ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                callback.onLeScan(result.device, result.rssi, result.scanRecord?.bytes)
            }

            override fun onBatchScanResults(results: MutableList<ScanResult>) {
                results.forEach { onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, it) }
            }
        }
        val timeout = Runnable {
            if (stopScan(callback)) callback.onScanTimeout()
        }
        scans[callback] = Pair(leCallback, timeout)
        handler.postDelayed(timeout, callback.timeout)
        scanner.startScan(leCallback)
    }

    fun stopLeScan(callback: PeriodScanCallback?) {
        if (callback != null && stopScan(callback)) callback.onScanCancel()
    }

    /** Stops the scan of this callback; false when it was not running. */
    private fun stopScan(callback: PeriodScanCallback): Boolean {
        val scan = scans.remove(callback) ?: return false
        handler.removeCallbacks(scan.second)
        BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner?.stopScan(scan.first)
        return true
    }
}
