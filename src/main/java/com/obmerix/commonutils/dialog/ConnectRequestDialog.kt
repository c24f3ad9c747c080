/*
 * Shows one shared loading popup with a spinning image, an optional title and message, and an
 * optional cancel button, driven through the companion's show and dismiss calls. The companion
 * holds the single instance, the texts, the button flag, the listener and the bound views. Each
 * show overload first drops a dialog built for a different context and then creates one if none
 * exists. onCreate binds views from the stored values on the first show, and onStop clears the
 * views and the instance so the next show builds a fresh dialog.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.obmerix.commonutils.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.utils.PublicUtils

class ConnectRequestDialog : Dialog {
    /**
     * A null context throws at the !! before the dialog is built.
     */
    constructor(context: Context?, themeResId: Int) : super(context!!, R.style.requestDialog) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.connect_request_dialog_layout)

        initView()

        //设置点击屏幕范围，不可点击空处消失，可按返回键消失
        setCanceledOnTouchOutside(false)
    }

    private fun initView() {
        dialog_title = findViewById<View>(R.id.tv_title) as TextView
        dialog_message = findViewById<View>(R.id.tv_content) as TextView
        btn_cancel = findViewById<View>(R.id.btn_cancel) as Button
        iv_loading = findViewById<View>(R.id.iv_loading) as ImageView
        // The cancel button only notifies the listener and does not close the dialog; closing is
        // left to whoever handles onCancel, for example through dismiss(context).
        btn_cancel?.setOnClickListener {
            listener?.onCancel()
        }
        if (!PublicUtils.isEmpty(myTitle)) {
            dialog_title?.visibility = View.VISIBLE
            dialog_title?.text = myTitle
        }else{
            dialog_title?.visibility = View.GONE
        }
        // A null or empty message leaves the layout's text in place.
        if (!TextUtils.isEmpty(myMessage)) {
            dialog_message?.text = myMessage
        }
        // A null or true showBtn leaves the button visible; only false hides it. A false value
        // stays in the companion for later show calls until the four-argument overload sets it
        // again.
        if (showBtn != null) {
            if (!showBtn!!) {
                btn_cancel?.visibility = View.GONE
            }
        }

        /******************   使用补间动画旋转图片*****************/
        myAlphaAnimation = RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        // A repeat count of 100 plays the one-second turn 101 times. The image spins at constant
        // speed around its centre for about 101 seconds and then stops.
        myAlphaAnimation!!.repeatCount = 100
        myAlphaAnimation?.duration = 1000
        myAlphaAnimation?.interpolator = LinearInterpolator()
        iv_loading!!.setAnimation(myAlphaAnimation)

    }

    interface OnConfirmListener {
        fun onCancel()
    }

    companion object {
        /**
         * One shared dialog for the whole app; every show() from the same context reuses it until
         * dismiss(context) or onStop clears it.
         */
        private var requestDialog: ConnectRequestDialog? = null
        private var dialog_title: TextView? = null
        private var dialog_message: TextView? = null
        private var myMessage: String? = null
        private var myTitle: String? = null
        private var myAlphaAnimation: RotateAnimation? = null
        private var btn_cancel: TextView? = null
        private var iv_loading: ImageView? = null
        private var showBtn: Boolean? = null
        private var listener: OnConfirmListener? = null

        /**
         * Dialog wraps the given context in a theme wrapper, so ownership is checked by comparing
         * that wrapper's base context with the caller's context by identity.
         */
        private fun ownedBy(context: Context?): Boolean =
            (requestDialog?.context as? ContextWrapper)?.baseContext === context

        private fun dropIfOtherContext(context: Context?) {
            val dialog = requestDialog ?: return
            if (ownedBy(context)) return
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            requestDialog = null
        }

        fun show(context: Context?) {
            if (context is BaseActivity && context.isFinishing) {
                return
            }
            // Example: after a show from activity A, a show from activity B dismisses A's dialog
            // and builds a new one for B; a second call from B reuses it.
            dropIfOtherContext(context)
            if (requestDialog == null) {
                requestDialog = ConnectRequestDialog(context, 0)
            }
            requestDialog?.show()
        }

        fun show(context: Context?, listener: OnConfirmListener) {
            if (context is BaseActivity && context.isFinishing) {
                return
            }
            dropIfOtherContext(context)
            ConnectRequestDialog.listener = listener
            if (requestDialog == null) {
                requestDialog = ConnectRequestDialog(context, 0)
            }
            requestDialog?.show()
        }

        fun show(context: Context?, message: String?) {
            if (context is BaseActivity && context.isFinishing) {
                return
            }
            dropIfOtherContext(context)
            myMessage = message
            if (requestDialog == null) {
                requestDialog = ConnectRequestDialog(context, 0)
            }
            // When the dialog is reused, this updates the already-bound message view. A new dialog
            // reads myMessage in onCreate on its first show instead.
            dialog_message?.text = myMessage
            requestDialog?.show()

        }

        fun show(context: Context?, title: String?, message: String?,showBtn:Boolean? = true) {
            if (context is BaseActivity && context.isFinishing) {
                return
            }
            dropIfOtherContext(context)
            myTitle = title
            myMessage = message
            this.showBtn = showBtn
            if (requestDialog == null) {
                requestDialog = ConnectRequestDialog(context, 0)
            }
            requestDialog?.show()
        }

        fun dismiss(context: Context?) {
            try {
                // A finishing BaseActivity can only dismiss its own dialog; any other context
                // dismisses the shared one, whether or not it owns it. Title, showBtn and listener
                // are not reset here.
                if (context is BaseActivity && context.isFinishing && !ownedBy(context)) {
                    return
                }
                if (requestDialog != null) {
                    requestDialog?.dismiss()
                    myMessage = null
                    requestDialog = null
                    myAlphaAnimation = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * This runs whenever the dialog stops, including after a back press, so the shared state is
     * cleared even when dismiss(context) was never called.
     */
    override fun onStop() {
        super.onStop()
        dialog_title = null
        dialog_message = null
        btn_cancel = null
        iv_loading = null
        if (requestDialog != null) {
            requestDialog?.dismiss()
            myMessage = null
            requestDialog = null
            myAlphaAnimation = null
        }
    }
}
