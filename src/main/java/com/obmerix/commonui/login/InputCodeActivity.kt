/*
 * Runs the verification-code step of a phone or email registration or account-change flow. Earlier
 * steps store the account and codes in SpUtils; this screen reads them, sends the typed code to
 * LoginViewModel.checkCode, and on success either opens InputPwdActivity or, when pageType is 3,
 * asks PersonalViewModel to change the phone or email. A successful change saves the new account,
 * nulls the temporary registration keys and shows a dialog whose confirm button logs the user out.
 * The numberType and pageType values from the intent choose every branch.
 */
package com.obmerix.commonui.login

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.login.viewmodel.LoginViewModel
import com.obmerix.commonui.network.AccountManagement
import com.obmerix.commonui.personal.viewmodel.PersonalViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.dialog.HintDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils

import org.greenrobot.eventbus.Subscribe

class InputCodeActivity : BaseActivity() {

    companion object {
        private const val TAG = "InputCodeActivity"
        /**
         * Both extras are read back in init with a default of 1, so a caller that omits them gets
         * the phone registration path.
         */
        fun start(context: Context, numberType: Int, pageType: Int) {
            val intent = Intent(context, InputCodeActivity::class.java)
            intent.putExtra("numberType", numberType)
            intent.putExtra("pageType", pageType)
            context.startActivity(intent)
        }
    }

    /**
     * Both view models are built lazily with the same ViewModelFactory, so each is created the
     * first time initSubscribe or a click handler touches it.
     */
    private val loginViewModel by lazy { ViewModelProvider(this, ViewModelFactory(this)).get(LoginViewModel::class.java) }

    private val personalViewModel by lazy { ViewModelProvider(this, ViewModelFactory(this)).get(PersonalViewModel::class.java) }

    private var account: String = ""
    private var code: String = ""
    var numberType: Int = 1//1:手机注册 2:邮箱注册
    var pageType = 1//3.修改手机号或者邮箱

    /**
     * Filled only when numberType is 1; for email it stays empty, which makes saveAccount skip the
     * "phone_code" key.
     */
    private var phoneCode: String = ""
    private var oldPhoneCode: String = ""
    private var oldAccount: String = ""

    override fun setLayoutViewId(): Int {
        return R.layout.activity_phone_input
    }

    override fun init() {
        numberType = intent.getIntExtra("numberType", 1)
        pageType = intent.getIntExtra("pageType", 1)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setStatusBarView(this, findViewById(R.id.phone_status_bar))
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.log_in_register_code_input_title)
        findViewById<EditText>(R.id.edittext).hint = getString(R.string.log_in_code_please_input_title)
        // spAccountData calls toString() on a possibly null lookup, which turns a missing key into
        // the text "null"; mapping that back to "" lets the empty-account check in the next button
        // catch it.
        account = if (spAccountData() == "null") "" else spAccountData()
        // If these keys are absent, the old account and old code stay empty and are passed as-is
        // to modifyPhone or modifyEmail.
        SpUtils.getStringNotSp("sp_old_register_phone")?.let { oldAccount = it }
        SpUtils.getStringNotSp("sp_old_register_phone_code")?.let { oldPhoneCode = it }
        phoneCode = if (numberType == 1) {
            SpUtils.getStringNotSp("sp_register_phone_code") ?: ""
        } else {
            ""
        }
    }

    private fun spAccountData(): String {
        return when (numberType) {
            1 -> SpUtils.getStringNotSp("sp_register_phone").toString()
            2 -> SpUtils.getStringNotSp("sp_register_email").toString()
            else -> ""
        }
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener {
            finish()
        }
        // Checks run in order: account, then code, then the network check; the typed code is kept
        // in the code field for the save and modify calls made after success.
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            code = findViewById<EditText>(R.id.edittext).text.toString()
            if (TextUtils.isEmpty(account)) {
                if (numberType == 1) {
                    Kit.showErrorToast(R.string.log_in_login_phone)
                } else {
                    Kit.showErrorToast(R.string.log_in_login_email)
                }
            } else if (TextUtils.isEmpty(code)) {
                Kit.showErrorToast(R.string.log_in_code_please_input_title)
            } else {
                loginViewModel.checkCode(account, code)
            }
        }
    }

    override fun initData() {

    }

    override fun initSubscribe() {
        // Error and success are handled independently, so a result carrying both shows the toast
        // and still proceeds.
        loginViewModel.checkCodeResult.observe(this, Observer {
            it ?: return@Observer
            it.error?.let { e ->
                Kit.showErrorToast(e)
            }

            it.success?.let { result ->
                SpUtils.putNotSp("sp_register_code", code)
                if (pageType == 3) {
                    // With pageType 3 and a numberType other than 1 or 2, nothing is sent.
                    when (numberType) {
                        1 -> {
                            personalViewModel.modifyPhone(oldAccount, oldPhoneCode, account, phoneCode, code)
                        }

                        2 -> {
                            personalViewModel.modifyEmail(oldAccount, oldPhoneCode, account, phoneCode, code)
                        }
                    }
                } else {
                    InputPwdActivity.start(this, numberType, pageType)
                }
            }
        })


        // Phone and email changes finish the same way, so one observer serves both results.
        personalViewModel.modifyEmailResult.observe(this, resetPasswordResultObserver)
        personalViewModel.modifyPhoneResult.observe(this, resetPasswordResultObserver)
    }

    private val resetPasswordResultObserver = Observer<MyResult<Int>> { it ->
        it ?: return@Observer
        it.error?.let { e ->
            Kit.showErrorToast(e)
        }

        it.success?.let { result ->
            saveAccount()
            clearAccount()
            if (pageType == 3) {
                val msg = getString(R.string.personal_center_my_profile_successfully_modified)
                val btnMsg = getString(R.string.public_module_login_now)
                showHintDialog(msg, btnMsg, 1)
            }
        }
    }

    /**
     * The button text is replaced only when btnTv is non-empty; confirming logs the user out
     * through AccountManagement.
     */
    private fun showHintDialog(content: String, btnTv: String, type: Int) {
        val dialog = HintDialog(this)
        dialog.setContent(content)
        if (!TextUtils.isEmpty(btnTv)) {
            dialog.setBtnTv(btnTv)
        }
        dialog.setOnConfirmListener(object : HintDialog.OnConfirmListener {
            override fun onConfirm() {
                AccountManagement.logOut(this@InputCodeActivity)
            }
        })
        dialog.show()
    }

    private fun saveAccount() {
        SpUtils.putNotSp("account", account)
        if (phoneCode.isNotBlank()) {
            SpUtils.putNotSp("phone_code", phoneCode)
        }
    }

    private fun clearAccount() {
        SpUtils.putNotSp("sp_old_register_phone_code", null)
        SpUtils.putNotSp("sp_old_register_phone", null)

        SpUtils.putNotSp("sp_register_code", null)
        SpUtils.putNotSp("sp_register_phone_code", null)
        SpUtils.putNotSp("sp_register_phone", null)
        SpUtils.putNotSp("sp_register_email", null)
    }

    /**
     * EventBus handler: only a FINISH_ACTIVITY event closes this screen, and other event types are
     * ignored.
     */
    @Subscribe
    public fun finish(event: CommonEvent) {
        when (event.type) {
            CommonEvent.FINISH_ACTIVITY -> {
                finish()
            }
        }
    }
}
