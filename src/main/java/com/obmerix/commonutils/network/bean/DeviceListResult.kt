/*
 * Pairs the current device with a mutable, non-null list of devices.
 */
package com.obmerix.commonutils.network.bean

class DeviceListResult(var currentDeviceBean: DeviceBean, var deviceList: ArrayList<DeviceBean>)
