/*
 * Shows a prompt dialog the user cannot cancel, with a title, content, an optional cancel button
 * and a confirm button. The setters only store values, and onCreate applies them once through
 * initData, so they must be called before the first show(). Confirm and cancel report to the
 * listener through separate callbacks, and each then dismisses the dialog.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.obmerix.commonutils.R

/**
 * 通用信息提示框  一个标题，一段内容，提示信息，
 * 一个取消按钮，一个确定按钮。多用于用户操作提示。
 */
class PromptDialog(context: Context?): Dialog(context!!, R.style.myDialog) {

    private var listener: OnConfirmListener? = null
    private var titleTv: String? = null// 标题内容
    private var contentTv: String? = null// 提示内容
    /**
     * When false, both the cancel button and the view_line divider are GONE, so only the confirm
     * button shows.
     */
    private var isShowCancelBtn: Boolean = false// 是否显示取消按钮
    private var cancelTv: String? = null// 取消按钮文字
    private var confirmTv: String? = null// 确定按钮文字
    /**
     * Defaults to Gravity.LEFT, so the content gravity is overwritten unless a caller sets 0.
     */
    private var gravityType = Gravity.LEFT // 文字排列方式

    /** 设置确定监听  */
    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    /** 设置提示标题  */
    fun setTitle(title: String?) {
        // A String argument selects this overload over Dialog.setTitle(CharSequence?); it only
        // stores the text for title_tv and does not set the window title.
        titleTv = title
    }


    /** 设置提示内容  */
    fun setContent(content: String?) {
        contentTv= content
    }

    /** 控制取消按钮 是否显示  */
    fun isShowCancel(isShow: Boolean) {
        isShowCancelBtn = isShow
    }


    /** 设置取消按钮文字  */
    fun setCancelTv(cancelTv: String?) {
        this.cancelTv = cancelTv
    }


    /** 设置确定按钮文字  */
    fun setConfirmTv(confirmTv: String?) {
        this.confirmTv = confirmTv
    }

    /** 设置文字排列方式 */
    fun setGravityType(gravityType: Int) {
        this.gravityType = gravityType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_prompt)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    /** 界面控件功能初始化  */
    private fun initData() {
        titleTv?.let { findViewById<TextView>(R.id.title_tv).text = titleTv }
        cancelTv?.let { findViewById<TextView>(R.id.cancel_btn).text = cancelTv }
        confirmTv?.let { findViewById<TextView>(R.id.confirm_btn).text = confirmTv }
        contentTv?.let { findViewById<TextView>(R.id.content_tv).text = contentTv }
        // Zero keeps the layout's gravity. Gravity values are bit flags, so a combination such as
        // CENTER_HORIZONTAL or TOP can be passed as one Int.
        if (gravityType != 0) findViewById<TextView>(R.id.content_tv).gravity = gravityType
        if (isShowCancelBtn) {
            findViewById<TextView>(R.id.cancel_btn).visibility = View.VISIBLE
            findViewById<View>(R.id.view_line).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.cancel_btn).visibility = View.GONE
            findViewById<View>(R.id.view_line).visibility = View.GONE
        }
        findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            // Reachable only when isShowCancelBtn was true at creation, since the button is GONE
            // otherwise.
            listener?.onCancel()
            dismiss()
        }
        findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
    }

    /**
     * 提示弹窗监听接口
     */
    interface OnConfirmListener {
        /**
         * 点击确定
         */
        fun onConfirm()
        /**
         * 点击取消
         */
        fun onCancel()
    }
}
