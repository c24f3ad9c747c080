/*
 * This is a confirm listener whose confirm and cancel callbacks are both empty.
 */
package com.obmerix.commonui.home

import com.obmerix.commonutils.dialog.PromptDialog

class PermissionPromptConfirmListener : PromptDialog.OnConfirmListener {
    override fun onCancel() {
    }

    override fun onConfirm() {
    }
}
