/*
 * Shows a non-cancelable success popup. Setters supply its image, main text, optional second text
 * and button label, and these are applied to the inflated layout once, when onCreate runs on the
 * first show(). The confirm button and the close icon both notify the optional listener and then
 * dismiss the dialog.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.obmerix.commonutils.R

/**
 * 绑定成功提示框
 */
class BindSuccessDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {

    private var listener: OnConfirmListener? = null
    private var imageId: Int = 0
    private var contextTv: String? = null
    private var contentTv: String? = null
    private var btnTv: String? = null

    interface OnConfirmListener {
        fun onConfirm()
        fun onClose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bind_success)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    private fun initData() {
        // A zero image or a null text or label keeps what the layout already has. initData reads
        // these fields only once, so setters called after the first show() do not change the
        // views.
        if (imageId != 0) {
            findViewById<ImageView>(R.id.bind_img).setImageResource(imageId)
        }
        if (contextTv != null) {
            findViewById<TextView>(R.id.context_tv).text = contextTv
        }
        if (contentTv != null) {
            // The second text is made visible only when a value was given; otherwise it keeps the
            // visibility the layout sets.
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
}
