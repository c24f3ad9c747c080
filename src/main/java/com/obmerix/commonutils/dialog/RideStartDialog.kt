/*
 * Shows a ride-start splash that back presses and outside taps cannot cancel. init, run from
 * onCreate, hides the close button. After 2.5 seconds it reveals the button and allows closing,
 * and after 5 seconds it dismisses the dialog unless it was closed by hand.
 */
package com.obmerix.commonutils.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView

import com.obmerix.commonutils.R
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import kotlinx.android.synthetic.main.dialog_ride_start.*

class RideStartDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {

    private var isStart: Boolean = false //是否允许关闭
    private var isAuToClose: Boolean = true //是否未手动关闭

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ride_start)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {

        PublicUtils.setFont(context, go_tv, "Italic")
        PublicUtils.setFont(context, start_ride_tv, "Italic")

        //关闭
        close_btn.setOnClickListener {
            // Before the 2.5-second unlock, a press only shows a toast and the dialog stays open.
            if (isStart) {
                isAuToClose = false
                dismiss()
            } else Kit.showErrorToast(context.getString(R.string.public_module_turning_on))
        }
        init()
    }

    /**
     * 初始化
     */
    fun init() {
        // Hidden again on every init so each run starts locked, whatever an earlier run left.
        findViewById<ImageView?>(R.id.close_btn)?.visibility = View.INVISIBLE
        isStart = false
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                isStart = true
                findViewById<ImageView?>(R.id.close_btn)?.visibility = View.VISIBLE
            }
        }, 2500)
        isAuToClose = true
        val handler2 = Handler()
        handler2.postDelayed(object : Runnable {
            override fun run() {
                // False after a manual close, so the timer does not dismiss a second time.
                if (isAuToClose) {
                    dismiss()
                }
            }
        }, 5000)
    }
}
