/*
 * Shows a blocking dialog with agreement text that holds two tappable links, each opening a web
 * page. onCreate sets the layout and disables cancelling, then initData builds the styled text,
 * wires both links and lets the OK button close the dialog.
 */
package com.obmerix.commonui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.obmerix.commonui.R
import com.obmerix.commonutils.utils.MyTagHandler
import com.obmerix.commonutils.view.WebActivity

class AgreementDesDialog(context: Context) : Dialog(context, R.style.myDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agreement_des)
        // Back presses and outside taps cannot close the dialog, so the btn_ok listener set in
        // initData is the only way out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }


    private fun initData() {
        val userAgreementStr = context.getString(R.string.log_in_login_user_agreement)
        val privacyPolicyStr = context.getString(R.string.log_in_login_privacy_policy)
        val useDesStr = context.getString(R.string.log_in_use_des)
        // The string's two placeholders get the agreement and policy titles wrapped in tag0 and
        // tag1, so the tag handler can tell the two links apart.
        val useDesStr2 = String.format(useDesStr, "<tag0>$userAgreementStr</tag0>", "<tag1>$privacyPolicyStr</tag1>")
        findViewById<TextView>(R.id.agreement_tv).text = Html.fromHtml(useDesStr2, null, MyTagHandler(context, { _, _, index ->
            if (index == 0) {
                val title = context.getString(R.string.log_in_user_agreement)
                WebActivity.start(context, "User_Agreement", title, true)
            } else if (index == 1) {
                val title = context.getString(R.string.log_in_privacy_policy)
                WebActivity.start(context, "Use_Policy", title, true)
            }
        }, 2, R.color.cyan, false))
        findViewById<TextView>(R.id.agreement_tv).isClickable = true
        // Without LinkMovementMethod, taps on the spans inside the TextView would not reach their
        // click handlers.
        findViewById<TextView>(R.id.agreement_tv).movementMethod = LinkMovementMethod.getInstance()
        findViewById<View>(R.id.btn_ok).setOnClickListener { dismiss() }
    }
}
