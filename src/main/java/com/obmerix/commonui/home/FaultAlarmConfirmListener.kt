/*
 * When the fault alarm dialog is confirmed, it opens the fault detail screen and passes every
 * fault field through. A null device name becomes an empty string.
 */
package com.obmerix.commonui.home

import com.obmerix.commonui.set.FaultDetailActivityNew
import com.obmerix.commonutils.dialog.FaultAlarmDialog

class FaultAlarmConfirmListener(
    private val fragment: MainFragment
) : FaultAlarmDialog.OnConfirmListener {
    override fun onConfirm(deviceName: String?, deviceCode: String, faultTime: String, faultTips: String, address: String, type: String) {
        // activity!! throws if the fragment is no longer attached when the user confirms.
        FaultDetailActivityNew.start(fragment.activity!!, deviceName ?: "", deviceCode, faultTime, faultTips, address, type)
    }
}
