/*
 * Splash screen that decides where the app starts. initView runs the agreement check: while the
 * "is_first" key is empty an AgreementDialog is shown, and agreeing, or a key that is already set,
 * leads to navigation. After 2000 ms navigation opens LoginSelectActivity when no "sp_token" is
 * stored and MainActivity otherwise, then finishes this screen. Declining opens a reminder whose
 * cancel button shows the agreement again and whose confirm button closes the screen. All delayed
 * starts go through one main-thread Handler, which is cleared in onDestroy.
 */
package com.obmerix.commonui.login

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.obmerix.commonui.R
import com.obmerix.commonui.home.MainActivity
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.dialog.AgreementDialog
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.utils.SpUtils

class WelcomeActivity : BaseActivity() {
    var dialog: PromptDialog? = null
    override fun setLayoutViewId(): Int {
        return R.layout.activity_welcome
    }

    override fun initView() {
        initPermissionX()
    }

    private var isFirst: String? = null
    private val handler = Handler(Looper.getMainLooper())
    private fun initPermissionX() {
        showAgreement()
    }

    private fun showLocationDialog() {
        // The prompt is built once and reused; confirming reruns initPermissionX, which goes back
        // through the agreement check.
        if (dialog == null) {
            dialog = PromptDialog(this)
            dialog!!.setTitle(getString(R.string.public_module_hint))
            dialog?.setContent(getString(R.string.log_in_open_location_hint))
            dialog?.isShowCancel(true)
            dialog?.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                override fun onConfirm() {
                    initPermissionX()
                }

                override fun onCancel() {
                    finish()
                }
            })
        }
        dialog?.show()
    }

    private fun showAgreement(time: Long = 2000) {
        isFirst = SpUtils.getStringNotSp("is_first")
        if (TextUtils.isEmpty(isFirst)) {
            val dialog = AgreementDialog(this)
            dialog.setOnAgreeListener(object : AgreementDialog.OnAgreeListener {
                override fun onAgree() {
                    navigation()
                }

                override fun onDisagree() {
                    declineReminderDialog {
                        showAgreement()
                    }
                }
            })
            dialog.show()
        } else {
            navigation()
        }
    }

    /**
     * 不同意协议二次提示弹窗调用方法
     * @param contentMethod 重新同意协议后回调方法
     */
    private fun declineReminderDialog(
        contentMethod: () -> Unit
    ) {
        val dialog = PromptDialog(this)
        dialog.setTitle(getString(R.string.public_module_hint))
        dialog.setContent(getString(R.string.public_module_public_decline_reminder))
        dialog.isShowCancel(true)
        dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
            // Confirm on this reminder means accepting the refusal and leaving, while cancel hands
            // control back to the caller's retry.
            override fun onConfirm() {
                finish()
            }

            override fun onCancel() {
                contentMethod.invoke()
            }
        })
        dialog.show()
    }

    override fun onDestroy() {
        // Drops any pending navigation so a delayed start does not open the next screen after this
        // one is destroyed, such as when the user backs out during the 2 s wait.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun navigation() {
        if (TextUtils.isEmpty(SpUtils.getStringSp("sp_token"))) {
            handler.postDelayed({
                LoginSelectActivity.start(this)
                finish()
            }, 2000)
        } else {
            handler.postDelayed({
                MainActivity.start(this@WelcomeActivity)
                finish()
            }, 2000)
        }

    }


}
