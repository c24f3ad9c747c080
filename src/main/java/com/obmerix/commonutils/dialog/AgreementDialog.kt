/*
 * Shows a consent dialog whose text holds two tappable phrases. One opens the user agreement in
 * WebActivity and the other opens the privacy policy. The agree and disagree buttons report the
 * choice to the listener and then dismiss. Back presses and outside touches are disabled, so these
 * buttons are the only built-in way to close it.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import com.obmerix.commonutils.R
import com.obmerix.commonutils.utils.MyTagHandler
import com.obmerix.commonutils.view.WebActivity

class AgreementDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    private var listener: OnAgreeListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        context.getString(R.string.public_module_user_agreement_and_privacy_policy)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agreement)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()

    }

    private fun initData() {
        // The localized link texts are wrapped in the custom tags tag0 and tag1. The description
        // string is formatted with them as its first and second arguments, so it needs two
        // placeholders in that order.
        val userAgreement = "<tag0>" + context.getString(R.string.log_in_user_agreement) + "</tag0>"
        val privacyPolicy = "<tag1>" + context.getString(R.string.log_in_privacy_policy) + "</tag1>"
        val content = context.getString(R.string.log_in_register_agreement_description)
        val agreementStr = String.format(content, userAgreement, privacyPolicy)
        // Html.fromHtml hands the unknown tags to MyTagHandler. Its callback gets i: 0 opens
        // WebActivity with User_Agreement and 1 with Use_Policy, each titled with the same string
        // the phrase shows.
        findViewById<TextView>(R.id.agreement_tv).text = Html.fromHtml(agreementStr, null,
            MyTagHandler(context, { w, type, i ->
                when (i) {
                    0 -> {
                        WebActivity.start(context,
                            "User_Agreement",
                            context.getString(R.string.log_in_user_agreement),
                            false)
                    }
                    1 -> {
                        WebActivity.start(context,
                            "Use_Policy",
                            context.getString(R.string.log_in_privacy_policy),
                            false)
                    }
                }
            },
                2,
                R.color.cyan,
                false))
        findViewById<TextView>(R.id.agreement_tv).isClickable = true
        // LinkMovementMethod lets the TextView pass taps to its clickable spans; without it the
        // phrases would not respond.
        findViewById<TextView>(R.id.agreement_tv).movementMethod =
            LinkMovementMethod.getInstance()
        // Each button calls the listener, if one is set, before dismissing.
        findViewById<Button>(R.id.btn_disagree).setOnClickListener {
            listener?.onDisagree()
            dismiss()
        }
        findViewById<Button>(R.id.btn_agree).setOnClickListener {
            listener?.onAgree()
            dismiss()
        }
    }

    fun setOnAgreeListener(listener: OnAgreeListener?) {
        this.listener = listener
    }

    interface OnAgreeListener {
        fun onAgree()
        fun onDisagree()
    }
}
