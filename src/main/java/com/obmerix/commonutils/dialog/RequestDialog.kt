/*
 * Keeps one shared modal dialog with an optional message in companion statics, so callers can show
 * and dismiss it through a context. show reuses the stored instance unless none exists or its
 * activity is finishing or destroyed. It also stores a message that initView puts into the text
 * view when a new instance is created. dismiss, and onStop on any dismissal, clear the instance
 * and message so the next show builds a fresh one.
 */
package com.obmerix.commonutils.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.obmerix.commonutils.R
import com.obmerix.commonutils.base.BaseActivity

class RequestDialog(context: Context?, themeResId: Int) : Dialog(context!!, R.style.requestDialog) {

    @SuppressLint("StaticFieldLeak")
    companion object {

        private var requestDialog: RequestDialog? = null
        private var myMessage: String? = null
        private var dialog_message: TextView? = null

        /**
         * Looks at the base of the dialog's context wrapper and returns true only when it is an
         * Activity that is finishing or destroyed, so a missing instance or a non-Activity base
         * counts as usable.
         */
        private fun isStale(): Boolean {
            val owner = (requestDialog?.context as? ContextWrapper)?.baseContext
            return owner is Activity && (owner.isFinishing || owner.isDestroyed)
        }

        fun show(context: Context?) {
            try {
                if (context is BaseActivity && context.isFinishing) return
                if (requestDialog == null || isStale()) {
                    requestDialog = RequestDialog(context, 0)
                }
                requestDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun show(context: Context?, message: String?) {
            try {
                if (context is BaseActivity && context.isFinishing) return
                // Set before creation because initView reads it only in onCreate, which runs on a
                // new instance's first show.
                myMessage = message
                if (requestDialog == null || isStale()) {
                    requestDialog = RequestDialog(context, 0)
                }
                requestDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun dismiss(context: Context?) {
            try {
                // A finishing BaseActivity returns early without clearing the stored instance,
                // leaving isStale to replace it on a later show.
                if (context is BaseActivity && context.isFinishing) return
                if (requestDialog != null) {
                    if (requestDialog?.isShowing == true) {
                        // For a finishing or destroyed Activity the window is not dismissed, yet
                        // the reference and message below are still cleared.
                        if (context is Activity) {
                            if (!context.isFinishing && !context.isDestroyed) {
                                requestDialog?.dismiss()
                            }
                        } else {
                            requestDialog?.dismiss()
                        }
                    }
                    myMessage = null
                    requestDialog = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.request_dialog_layout)
        initView()
        setCanceledOnTouchOutside(false)
    }

    @SuppressLint("CutPasteId")
    private fun initView() {
        dialog_message = findViewById<View>(R.id.request_dialog_message) as TextView
        if (!TextUtils.isEmpty(myMessage)) {
            dialog_message?.text = myMessage
        }
    }

    /**
     * Android calls this as the dialog is dismissed, so every dismissal resets the shared state.
     */
    override fun onStop() {
        super.onStop()
        if (requestDialog != null) {
            requestDialog?.dismiss()
            myMessage = null
            requestDialog = null
        }
    }
}
