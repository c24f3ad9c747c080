/*
 * Confirm listener that ignores both confirm and cancel, used for information-only prompts.
 */
package com.obmerix.commonui.set

import com.obmerix.commonutils.dialog.PromptDialog

class FrontDerailleurPromptListener internal constructor() :
    PromptDialog.OnConfirmListener {
    override fun onConfirm() {}
    override fun onCancel() {}
}
