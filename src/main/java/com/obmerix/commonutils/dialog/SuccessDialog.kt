/*
 * Shows a message with a confirm button and an optional close button, and calls onConfirm or
 * onClose on the listener before dismissing. The text, button label and close visibility are read
 * from fields in onCreate, so the setters must run before the dialog is first shown. Back press
 * and outside touches cannot dismiss it.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obmerix.commonutils.R

class SuccessDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    private var listener: OnConfirmListener? = null
    private var contentTv: String? = null
    private var isHideCloseBtn = false
    private var btnTv: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_success)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    private fun initData() {
        if (isHideCloseBtn) {
            // GONE removes the close area from the layout; its click listener is still attached
            // below but cannot be reached while hidden.
            findViewById<LinearLayout>(R.id.close_btn).visibility = View.GONE
        }
        contentTv?.let {
            findViewById<TextView>(R.id.context_tv).text = it
        }
        btnTv?.let {
            findViewById<TextView>(R.id.success_btn).text = it
        }
        findViewById<LinearLayout>(R.id.close_btn).setOnClickListener {
            listener?.onClose()
            dismiss()
        }
        findViewById<TextView>(R.id.success_btn).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
    }

    interface OnConfirmListener {
        fun onClose()
        fun onConfirm()
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    fun setContentTv(content: String) {
        this.contentTv = content
    }

    fun setBtnTv(btnTv: String) {
        this.btnTv = btnTv
    }

    fun isHideClose(isHide: Boolean) {
        isHideCloseBtn = isHide
    }

}
