/*
 * On confirm it sends the stored mode index through setModelCmd. Cancel does nothing, so the mode
 * stays unchanged.
 */
package com.obmerix.commonui.home

import com.obmerix.commonutils.dialog.PromptDialog

class SwitchModeConfirmListener(
    private val fragment: MainFragment,
    private val index: Int
) : PromptDialog.OnConfirmListener {
    override fun onConfirm() {
        fragment.setModelCmd(index)
    }

    override fun onCancel() {
    }
}
