/*
 * Shows a general upgrade prompt with only a title, content, version tip and buttons, without the
 * device icon and version rows. Values stored through the setters are applied once in onCreate, so
 * they must be set before the dialog is first shown. Each button calls the optional listener and
 * then dismisses.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obmerix.commonutils.R

class VersionUpgradeDialog(context: Context) : Dialog(context, R.style.myDialog) {

    private var tipsVersion: String? = null
    private var titleTv: String? = null
    private var contentTv: String? = null
    private var isHideCancel = false
    private var listener: OnConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_version_upgrade)

        // Back key and outside touches cannot dismiss it, so only the three buttons close it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        initData()
    }

    private fun initData() {
        if (titleTv != null) {
            findViewById<TextView>(R.id.title_tv).text = titleTv
        }
        // Content is made visible only when set. Otherwise the layout's own visibility stays.
        if (contentTv != null) {
            findViewById<TextView>(R.id.content_tv).text = contentTv
            findViewById<TextView>(R.id.content_tv).visibility = View.VISIBLE
        }

        if (isHideCancel) {
            findViewById<TextView>(R.id.cancel_btn).visibility = View.GONE
        }

        // A literal "V" comes before the value. For example, "3.1" gives "<text> V3.1".
        if (tipsVersion != null) {
            findViewById<TextView>(R.id.dialog_version_upgrade_tips).text = "${
                context.getString(
                    R.string.public_module_new_version_found
                )
            } V$tipsVersion"
        }

        // Cancel and close share the same path, onClose followed by dismiss, so a listener cannot
        // tell them apart.
        findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            listener?.onClose()
            dismiss()
        }
        findViewById<ImageView>(R.id.dialog_version_upgrade_close).setOnClickListener {
            listener?.onClose()
            dismiss()
        }

        // Without a listener, confirm only dismisses.
        findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
    }


    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    fun setContent(content: String?) {
        contentTv = content
    }

    fun setTitle(title: String?) {
        titleTv = title
    }

    fun isHideCancel(isHide: Boolean) {
        isHideCancel = isHide
    }

    fun setTipsVersion(tips: String?) {
        tipsVersion = tips
    }

    /**
     * Callbacks run before dismiss, while the dialog is still showing.
     */
    interface OnConfirmListener {
        fun onConfirm()
        fun onClose()
    }
}
