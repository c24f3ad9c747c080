/*
 * Shows an end-of-ride summary that must be fed through setDevice and setDistance before show,
 * since initData reads those fields only once, in onCreate. The description is an HTML string
 * whose custom tags carry ride time, distance and speed and are styled by MyTagHandler. init then
 * posts two timers. After 2.5 seconds the close and share buttons start working and the close
 * button is made visible. After 5 seconds the dialog dismisses itself unless either button was
 * pressed first.
 */
package com.obmerix.commonutils.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView

import com.obmerix.commonutils.R
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.utils.DeviceManager
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.MyTagHandler
import com.obmerix.commonutils.utils.PublicUtils
import kotlinx.android.synthetic.main.dialog_ride_end.*

class RideEndDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    private var listener: OnConfirmListener? = null
    private var deviceBean: DeviceBean? = null //设备

    private var currentRideDistance = "" //骑行距离
    private var currentFWRideTime = 0 //骑行时间
    private var currentAverageSpeed = "" //平均时速

    private var isEnd = false //是否允许关闭
    private var isAuToClose: Boolean = true //是否未手动关闭

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }


    fun setDevice(deviceBean: DeviceBean?) {
        this.deviceBean = deviceBean
    }

    fun setDistance(
        distance: String,
        fwRideTime: Int,
        averageSpeed: String,
    ) {
        this.currentRideDistance = distance
        this.currentFWRideTime = fwRideTime
        this.currentAverageSpeed = averageSpeed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ride_end)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    @SuppressLint("SetTextI18n", "StringFormatInvalid")
    private fun initData() {

        PublicUtils.setFont(context, ride_end_tv, "Italic")

        deviceBean?.let {
            device_img.setImageResource(DeviceManager.getDeviceIcon(it.typeKey ?: ""))
            // A ride time of zero or less is shown as 1; for example, 0 becomes 1.
            val rideTime = (if (currentFWRideTime > 0) currentFWRideTime else 1)
            val distance = PublicUtils.doubleRetainTwo(currentRideDistance.toDouble()) ?: "0"
            val average = currentAverageSpeed

            val tag0 = "<tag0>$rideTime</tag0>"
            val tag1 = "<tag1>$distance ${context.getString(R.string.riding_navigation_kilometer)}</tag1>"
            val tag2 = "<tag2>$average ${context.getString(R.string.riding_navigation_km_h)}</tag2>"

            //骑行距离超过200米时显示时间、距离和时速，否则只显示时间
            if (currentRideDistance.toDouble() * 1000 > 200) {
                val content = context.getString(R.string.riding_riding_data_ride_end_description)
                val description = String.format(content, tag0, tag1, tag2)
                ride_end_description_tv.text =
                    Html.fromHtml(
                        description,
                        null,
                        MyTagHandler(context, null, 3, R.color.white, false)
                    )
            } else {
                val content = context.getString(R.string.riding_riding_data_ride_end_description_2)
                val description = String.format(content, tag0)
                ride_end_description_tv.text =
                    Html.fromHtml(
                        description,
                        null,
                        MyTagHandler(context, null, 1, R.color.white, false)
                    )
            }

            // Making the view clickable and setting LinkMovementMethod lets clickable spans in the
            // parsed text react to taps.
            ride_end_description_tv.isClickable = true
            ride_end_description_tv.movementMethod = LinkMovementMethod.getInstance()
        }

        //关闭
        close_btn.setOnClickListener {
            if (isEnd) {
                isAuToClose = false
                dismiss()
            } else Kit.showErrorToast(context.getString(R.string.public_module_closing))
        }

        //分享
        share_friends_btn.setOnClickListener {
            // Sharing clears the auto-close flag but does not dismiss, so the listener's owner has
            // to close the dialog.
            if (isEnd) {
                isAuToClose = false
                listener?.onConfirm()
            } else Kit.showErrorToast(context.getString(R.string.public_module_closing))
        }

        // Called from onCreate, so both timers count from the first show.
        init()
    }

    /**
     * 初始化
     */
    fun init() {
        isEnd = false
        // Each call posts new runnables on the calling thread's looper without removing earlier
        // ones, so calling init again leaves the older timers pending too.
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                isEnd = true
                findViewById<ImageView?>(R.id.close_btn)?.visibility = View.VISIBLE
            }
        }, 2500)
        isAuToClose = true
        val handler2 = Handler()
        handler2.postDelayed(object : Runnable {
            override fun run() {
                // Skipped once close or share has been pressed, since both set this flag to false.
                if (isAuToClose) {
                    dismiss()
                }
            }
        }, 5000)
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
