/*
 * Filters Bluetooth scan results by advertised name. Matches go to onDeviceFound, and
 * onDeviceNotFound runs when the timeout given to the parent expires. Devices without an address
 * or a name are dropped before matching. An empty string in filterNames turns filtering off, and
 * every named device is then reported on each result.
 */
package com.obmerix.commonutils.utils.scan

import android.bluetooth.BluetoothDevice
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 扫描设备的Callback，有过滤成功和超时没扫描到的回调
 */
abstract class ScanCallback : PeriodScanCallback {
    // 为空字符串时匹配所有设备
    val filterNames: Array<String>
    /**
     * Set by the first match against a specific name, so such a filter reports at most one device
     * per callback object; nothing here resets it.
     */
    private val hasFound = AtomicBoolean(false)
    constructor( filterNames: Array<String>, timeout: Long) : super(timeout) {
        this.filterNames = filterNames
    }

    override fun onScanTimeout() {
        onDeviceNotFound()
    }

    override fun onScanCancel() {

    }

    override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
        if (null == device) return //null检测
        if (null == device.address) return //无地址的设备不要
        val name = device.name //获取名字
        if (name == null ) return //没有广播名字
        // Checked before the name match, so a filter like ["", "X"] reports every device and skips
        // the one-shot limit for X.
        if (filterNames.contains("")) {
            //筛选所有
            onDeviceFound(device, rssi);
        } else if(filterNames.contains(name) && hasFound.compareAndSet(false, true)) {
            onDeviceFound(device, rssi);
        }
    }

    //找到设备时调用
    abstract fun onDeviceFound(device: BluetoothDevice, rssi: Int)

    //超时未找到设备
    abstract fun onDeviceNotFound()
}
