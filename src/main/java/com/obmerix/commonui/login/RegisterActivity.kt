/*
 * Registration method chooser: each row opens InputPhoneActivity with 1 for phone or 2 for mail as
 * the first argument and 1 as the second, then closes this screen.
 */
package com.obmerix.commonui.login

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.utils.PublicUtils

class RegisterActivity : BaseActivity() {

    override fun setLayoutViewId(): Int {
        return R.layout.activity_register
    }

    override fun initView() {
        PublicUtils.setStatusBarView(this, findViewById(R.id.register_status_bar))
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
    }

    override fun initData() {
        // The phone row is hidden here, so it takes no taps and mail is the only method offered
        // unless the row is shown again.
        findViewById<LinearLayout>(R.id.layout_phone).visibility = View.GONE
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.layout_phone).setOnClickListener {
            InputPhoneActivity.start(this, 1, 1)
            finish()
        }
        findViewById<LinearLayout>(R.id.layout_mail).setOnClickListener {
            InputPhoneActivity.start(this, 2, 1)
            finish()
        }

        // When this screen was opened from the register button of LoginSelectActivity, finishing
        // reveals the LoginActivity started just before it.
        findViewById<LinearLayout>(R.id.register_back_layout).setOnClickListener {
            finish()
        }
    }

    override fun initSubscribe() {
    }

    companion object {
        private const val TAG = "RegisterActivity"
        fun start(context: Context) {
            val starter = Intent(context, RegisterActivity::class.java)
            context.startActivity(starter)
        }
    }

}
