/*
 * Asks for a code in a dialog that can't be cancelled by back press or outside touch, and passes
 * the code to a listener. Cancel and the close icon both call onClose and then dismiss. Confirm
 * shows a toast and stops when the field is empty. Otherwise it calls onConfirm with the text
 * without dismissing, so closing is left to the listener.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.obmerix.commonutils.R
import com.obmerix.commonutils.utils.Kit

//激活新权限弹窗
class ActivateNewPermissionDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    /**
     * Optional; when it is unset, the buttons still dismiss but nothing is notified.
     */
    private var listener: OnActivateNewConfirmListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_activate_permission)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    private fun initData() {
        findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            listener?.onClose()
            dismiss()
        }
        findViewById<ImageView>(R.id.dialog_version_upgrade_close).setOnClickListener {
            listener?.onClose()
            dismiss()
        }
        findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            var per =
                findViewById<EditText>(R.id.dialog_activate_permission_et).text.toString()
            // Non-empty text is passed as entered, without trimming, so a string made only of
            // spaces is accepted.
            if (TextUtils.isEmpty(per)) {
                Kit.showSuccessToast(context.getString(R.string.personal_center_please_enter))
                return@setOnClickListener
            }
            listener?.onConfirm(per)
        }
    }

    fun setOnConfirmListener(listener: OnActivateNewConfirmListener?) {
        this.listener = listener
    }

    interface OnActivateNewConfirmListener {
        fun onClose()
        fun onConfirm(perCode: String)
    }
}
