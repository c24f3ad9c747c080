/*
 * Timer ticking every 500 ms for 1,000,000 ms, calling ClickUtils.isFastClick(400, 268400) each
 * tick; finishing does nothing.
 */
package com.obmerix.commonui.set

import android.os.CountDownTimer
import com.obmerix.commonutils.utils.ClickUtils

internal class ShiftSwitchActivityInitData2 : CountDownTimer(1000000, 500) {
    override fun onTick(millisUntilFinished: Long) {
        ClickUtils.isFastClick(400, 268400)
    }

    override fun onFinish() {

    }
}
