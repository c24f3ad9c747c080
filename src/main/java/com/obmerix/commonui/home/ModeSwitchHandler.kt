/*
 * Handles a mode selection by name and index. It first clears pending reads on the common view
 * model, and any non-zero index goes straight to setModelCmd. Index 0 is gated in three ways. It
 * is ignored when indexRef already holds 0. It is refused with a toast when the stored battery is
 * below 30. Otherwise it opens a prompt whose confirm sends the index through
 * SwitchModeConfirmListener.
 */
package com.obmerix.commonui.home

import android.text.TextUtils
import com.obmerix.commonui.R
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.SpUtils
import kotlin.jvm.internal.Ref

class ModeSwitchHandler(
    private val fragment: MainFragment,
    private val indexRef: Ref.IntRef
) : (String, Int) -> Unit {
    override fun invoke(name: String, index: Int) {
        fragment.commonViewModel.clearReadTask()
        if (index == 0) {
            // indexRef is shared with the caller and is only read here, never updated.
            if (indexRef.element == index) {
                return
            }
            val vSp = SpUtils.getStringNotSp("sp_current_gear_battery")
            // A missing stored battery value counts as 0 and is therefore refused. A value that is
            // not a number makes toInt throw.
            val battery = if (TextUtils.isEmpty(vSp)) {
                0
            } else {
                vSp!!.toInt()
            }
            if (battery < 30) {
                val string = fragment.getString(R.string.public_module_the_device_power_is_less_than)
                Kit.showSuccessToast(string)
                return
            }
            val activity = fragment.activity!!
            val dialog = PromptDialog(activity)
            dialog.setTitle(fragment.getString(R.string.public_module_competition_mode_switch))
            dialog.setContent(fragment.getString(R.string.public_module_in_this_mode_the_power_consumption))
            dialog.setCancelTv(fragment.getString(R.string.public_module_not_switch_yet))
            dialog.setConfirmTv(fragment.getString(R.string.public_module_confirm_switch))
            dialog.isShowCancel(true)
            dialog.setOnConfirmListener(
                SwitchModeConfirmListener(
                    fragment,
                    index
                )
            )
            dialog.show()
        } else {
            fragment.setModelCmd(index)
        }
    }
}
