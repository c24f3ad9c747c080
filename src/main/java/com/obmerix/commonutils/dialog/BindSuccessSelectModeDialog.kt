/*
 * Shows a non-cancelable success popup with a two-option mode picker, share (1) or lock (0); the
 * current choice is held in mode and reported through onSelectMode. Setters store the image,
 * texts, button label and showStyle. initData applies them once, when onCreate runs on the first
 * show(), then wires confirm and close, which each notify the listener and dismiss, and the two
 * mode icons. switchMode only swaps the selected and unselected drawables between the two icons,
 * so the listener is always told after the icons change.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.obmerix.commonutils.R

/**
 * 绑定成功模式选择提示框
 */
class BindSuccessSelectModeDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {

    private var listener: OnConfirmListener? = null
    private var imageId: Int = 0
    private var contextTv: String? = null
    private var contentTv: String? = null
    private var btnTv: String? = null
    private var mode = 1//锁定模式0  分享模式1
    private var showStyle = 1//2或3时隐藏内容及模式选择

    interface OnConfirmListener {
        fun onConfirm()
        fun onClose()
        fun onSelectMode(mode: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bind_success_mode)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    private fun initData() {
        if (imageId != 0) {
            findViewById<ImageView>(R.id.bind_img).setImageResource(imageId)
        }
        if (contextTv != null) {
            findViewById<TextView>(R.id.context_tv).text = contextTv
        }
        if (contentTv != null) {
            findViewById<TextView>(R.id.content_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.content_tv).text = contentTv
        }
        if (btnTv != null) {
            findViewById<Button>(R.id.btn_confirm).text = btnTv
        }

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }

        findViewById<ImageView>(R.id.close_btn).setOnClickListener {
            listener?.onClose()
            dismiss()
        }

        // This runs after the contentTv block, so a style of 2 or 3 hides the second text even
        // when setContentTv supplied one. For example, setContentTv("x") with setShowSuccess(3)
        // shows neither that text nor the mode picker.
        if (showStyle == 2 || showStyle == 3) {
            findViewById<TextView>(R.id.content_tv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bind_success_share_ll).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bind_success_lock_ll).visibility = View.GONE
        }

        // Tapping the icon of the mode already held does nothing, so onSelectMode fires only on a
        // change. With the default mode 1, a first tap on share is ignored and a tap on lock
        // reports 0.
        findViewById<ImageView>(R.id.bind_success_share_iv).setOnClickListener {
            if (mode != 1) {
                mode = 1
                switchMode(1)
                listener?.onSelectMode(mode)
            }
        }
        findViewById<ImageView>(R.id.bind_success_lock_iv).setOnClickListener {
            if (mode != 0) {
                mode = 0
                switchMode(0)
                listener?.onSelectMode(mode)
            }
        }
    }

    /**
     * initData never calls this, so until the first change the icons show whatever the layout
     * sets, while mode starts at 1.
     */
    private fun switchMode(mode: Int) {
        if (mode == 1) {
            findViewById<ImageView>(R.id.bind_success_share_iv).setImageResource(R.drawable.bind_select)
            findViewById<ImageView>(R.id.bind_success_lock_iv).setImageResource(R.drawable.bind_unselect)
        } else {
            findViewById<ImageView>(R.id.bind_success_share_iv).setImageResource(R.drawable.bind_unselect)
            findViewById<ImageView>(R.id.bind_success_lock_iv).setImageResource(R.drawable.bind_select)
        }
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    fun setImg(imgId: Int) {
        imageId = imgId
    }

    fun setContextTv(contextStr: String?) {
        contextTv = contextStr
    }

    fun setContentTv(contentStr: String?) {
        contentTv = contentStr
    }

    fun setBtnTv(btnTv: String?) {
        this.btnTv = btnTv
    }

    fun setShowSuccess(showStyle: Int) {
        this.showStyle = showStyle
    }
}
