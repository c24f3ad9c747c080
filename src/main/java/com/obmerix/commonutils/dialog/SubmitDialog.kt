/*
 * Collects one line of text and hands it to OnConfirmListener on confirm. The optional title,
 * hint, button label and prefilled text are stored by the setters and applied once in onCreate, so
 * they must be set before the first show. Back press and outside touches are disabled, so only the
 * close icon or a successful confirm dismisses the dialog.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.obmerix.commonutils.R
import com.obmerix.commonutils.utils.Kit

class SubmitDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    private var listener: OnConfirmListener? = null
    private var titleTv: String? = null
    private var hint: String? = null
    private var btnTv: String? = null
    private var et_text: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_submit)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    private fun initData() {
        titleTv?.let {
            findViewById<TextView>(R.id.title_tv).text = it
        }
        hint?.let {
            findViewById<EditText>(R.id.et_content).hint = it
        }
        btnTv?.let {
            findViewById<Button>(R.id.btn_confirm).text = it
        }
        // This runs after the hint is set, so a prefilled value is visible at once; the hint shows
        // only while the field is empty.
        et_text?.let {
            findViewById<EditText>(R.id.et_content).setText(it)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Empty input shows an error toast and returns without dismissing, so the listener is
            // only ever called with non-empty text.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text)) {
                Kit.showErrorToast(context.getString(R.string.front_page_device_name_please_enter_the_device_name))
                return@setOnClickListener
            }
            listener?.onConfirm(findViewById<EditText>(R.id.et_content).text.toString())
            dismiss()
        }
    }

    interface OnConfirmListener {
        fun onConfirm(content: String)
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    fun setTitleTv(title: String?) {
        this.titleTv = title
    }

    fun setEditTextHint(hint: String?) {
        this.hint = hint
    }

    fun setBtnTv(btnTv: String?) {
        this.btnTv = btnTv
    }

    fun setEtText(et_text: String?) {
        this.et_text = et_text
    }
}
