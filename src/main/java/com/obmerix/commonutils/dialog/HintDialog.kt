/*
 * Shows a hint dialog that the user cannot cancel. The setters store the content text, the button
 * text and the close-area visibility, and onCreate applies them once through initData. Because of
 * that, setters must be called before the first show(); later calls do not reach the views. The
 * confirm button and the close area both call onConfirm and then dismiss.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obmerix.commonutils.R

/**
 * 提示框，
 */
class HintDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    private var listener: OnConfirmListener? = null
    private var contentTv: String? = null
    private var btnTv: String? = null
    /**
     * Null keeps the layout's own visibility for close_layout; true shows it, and false uses GONE,
     * so it takes no space.
     */
    private var isShowClose: Boolean? = null

    /** 设置确定监听  */
    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    /** 设置提示内容  */
    fun setContent(content: String?) {
        contentTv = content
    }

    /** 设置底部按钮文本  */
    fun setBtnTv(text: String?) {
        btnTv = text
    }

    /** 是否展示左上角关闭按钮  */
    fun setIsShowClose(isShow: Boolean?) {
        isShowClose = isShow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_hint)
        // With these two flags off, neither the back key nor an outside tap closes the dialog, so
        // the only exits are the two click handlers below.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    /** 界面数据初始化  */
    private fun initData() {
        contentTv?.let { findViewById<TextView>(R.id.content_tv).text = contentTv }
        btnTv?.let { findViewById<TextView>(R.id.btn_ok).text = btnTv }
        isShowClose?.let { findViewById<LinearLayout>(R.id.close_layout).visibility =
            if (it) View.VISIBLE else View.GONE }

        // 点击确定
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
        // 点击关闭
        findViewById<LinearLayout>(R.id.close_layout).setOnClickListener {
            // The close area reports the same onConfirm as the button, so a listener cannot tell
            // the two apart.
            listener?.onConfirm()
            dismiss()
        }
    }

    /**
     * 提示弹窗监听接口
     */
    interface OnConfirmListener {
        /**
         * 点击确定或关闭
         */
        fun onConfirm()
    }
}
