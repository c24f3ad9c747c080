package com.obmerix.commonui.set

import android.widget.EditText
import com.obmerix.commonui.R
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.bean.GearBean
import com.obmerix.commonutils.utils.BusUtils
import kotlin.jvm.internal.Ref

/**
 * bean is a shared holder, so confirm sees whichever gear was set on it after this listener was
 * built.
 */
class GearValueConfirmListener internal constructor(
    private val bean: Ref.ObjectRef<GearBean>,
    private val activity: ShiftSwitchActivity
) : PromptDialog.OnConfirmListener {
    override fun onConfirm() {
        if (bean.element != null) {
            // Takes the edited text into the bean before it is sent.
            bean.element!!.gearValue = activity.findViewById<EditText>(R.id.et_gear).getText().toString()
        }
        if (bean.element != null) {
            BusUtils.post(CommonEvent(CommonEvent.NEED_SAVE_RECORD, null))
            // With no device, the event above still runs, but no dialog is shown and no request is made.
            val dev = activity.deviceBean ?: return
            // A gearValue that is empty or not a number is not sent.
            val gearValue = bean.element?.gearValue?.toIntOrNull() ?: return
            RequestDialog.show(activity)
            if (bean.element?.gear != null) {
                // gear must parse as Int. Non-numeric text throws
                // NumberFormatException.
                activity.gearValue = gearValue
                activity.bikeViewModel.setGearUpValue(
                    dev,
                    bean.element?.gear!!.toInt(),
                    gearValue,
                    activity.currentGearType
                )
            }
        }
    }

    override fun onCancel() {
    }

}
