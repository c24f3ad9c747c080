/*
 * Confirming opens the firmware update list, but only when DeviceManager reports the current
 * device's mac as connected. Otherwise, and on close, nothing happens.
 */
package com.obmerix.commonui.home

import com.obmerix.commonui.set.FirmwareUpdateListActivity
import com.obmerix.commonutils.dialog.VersionUpgradeDeviceDialog
import com.obmerix.commonutils.utils.DeviceManager

class FirmwareUpgradeConfirmListener(
    private val fragment: MainFragment
) : VersionUpgradeDeviceDialog.OnConfirmListener {
    override fun onConfirm() {
        if (DeviceManager.isConnect(fragment.currentDevice?.mac)) {
            FirmwareUpdateListActivity.start(fragment.activity!!)
        }
    }

    override fun onClose() {
    }
}
