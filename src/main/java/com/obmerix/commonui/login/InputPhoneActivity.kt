/*
 * Runs the first step of a code-based account flow. The intent picks phone or e-mail mode, and the
 * Next button validates the input before asking LoginViewModel for a code. Both code requests
 * report to one observer, which on success stores the entry and opens InputCodeActivity with the
 * same two types. The dial code comes from the not-cleared store when the screen starts, or from
 * AreaCodeActivity's result under request code 100. A FINISH_ACTIVITY event on the bus closes the
 * screen.
 */
package com.obmerix.commonui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.login.viewmodel.LoginViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.network.bean.AreaBean
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils

import org.greenrobot.eventbus.Subscribe

/**
 * Asks for the phone number or e-mail address, has the server send a code to it and opens
 * InputCodeActivity. The account is left in the not-cleared store, where the next screens read it.
 * The code type sent to the server is the page type: 1 register, 2 reset password, 3 change account.
 */
class InputPhoneActivity : BaseActivity() {

    companion object {
        private const val TAG = "InputPhoneActivity"
        /**
         * A numberType of 1 gives phone mode; any other value gives e-mail mode.
         */
        fun start(context: Context, numberType: Int, pageType: Int) {
            val intent = Intent(context, InputPhoneActivity::class.java)
            intent.putExtra("numberType", numberType)
            intent.putExtra("pageType", pageType)
            context.startActivity(intent)
        }
    }

    private val loginViewModel by lazy { ViewModelProvider(this, ViewModelFactory(this)).get(LoginViewModel::class.java) }

    var numberType: Int = 1//1:手机 2:邮箱
    var pageType = 1//1:注册 2:忘记密码 3:修改手机号或者邮箱

    private var account: String = ""
    /**
     * The dial code without "+"; empty means no country is chosen, and that blocks the phone
     * request.
     */
    private var phoneCode: String = ""

    override fun setLayoutViewId(): Int {
        return R.layout.activity_phone_input
    }

    override fun init() {
        // Missing extras fall back to phone mode and page type 1.
        numberType = intent.getIntExtra("numberType", 1)
        pageType = intent.getIntExtra("pageType", 1)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setStatusBarView(this, findViewById(R.id.phone_status_bar))
        val edittext = findViewById<EditText>(R.id.edittext)
        if (numberType == 1) {
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.log_in_login_phone)
            edittext.hint = getString(R.string.log_in_login_phone)
            edittext.inputType = InputType.TYPE_CLASS_NUMBER
            findViewById<LinearLayout>(R.id.layout_country).visibility = View.VISIBLE
            // A dial code saved earlier preselects the country; a null value becomes empty.
            phoneCode = SpUtils.getStringNotSp("phone_code") ?: ""
            setCountry()
        } else {
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.log_in_login_email)
            edittext.hint = getString(R.string.log_in_login_email)
            edittext.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
    }

    private fun setCountry() {
        // With no code, the country text keeps its layout default.
        if (!TextUtils.isEmpty(phoneCode)) {
            findViewById<TextView>(R.id.country_tv).text = "${PublicUtils.areaCodeToName(this, phoneCode)}(+${phoneCode})"
        }
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.layout_country).setOnClickListener {
            // Request code 100 must match the check in onActivityResult.
            AreaCodeActivity.start(this, 100, TextUtils.isEmpty(phoneCode))
        }
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            // Read and trimmed on each tap; the observer later saves this field, so it holds the
            // account of the last tap.
            account = findViewById<EditText>(R.id.edittext).text.toString().trim()
            if (numberType == 1) {
                when {
                    TextUtils.isEmpty(account) -> Kit.showErrorToast(R.string.log_in_login_phone)
                    // Phone checks run in order: empty, not a number, no country. Only the first
                    // failure is shown, and no request is made.
                    !PublicUtils.isNumber(account) -> Kit.showErrorToast(R.string.personal_center_my_profile_phone_number_error)
                    TextUtils.isEmpty(phoneCode) -> Kit.showErrorToast(R.string.log_in_register_please_select_country)
                    else -> loginViewModel.getPhoneCode(account, phoneCode, pageType.toString())
                }
            } else {
                when {
                    TextUtils.isEmpty(account) -> Kit.showErrorToast(R.string.log_in_login_email)
                    // Only the presence of "@" is checked.
                    !account.contains("@") -> Kit.showErrorToast(R.string.public_module_email_error)
                    else -> loginViewModel.getEmailCode(account, phoneCode, pageType.toString())
                }
            }
        }
    }

    override fun initData() {

    }

    override fun initSubscribe() {
        // Both requests share one observer, because success and failure are handled alike for
        // phone and e-mail.
        loginViewModel.getPhoneCodeResult.observe(this, codeResultObserver)
        loginViewModel.getEmailCodeResult.observe(this, codeResultObserver)
    }

    private val codeResultObserver = Observer<MyResult<Int>> {
        // A null result is ignored.
        it ?: return@Observer
        // A result may carry an error, a success or both; each part that is present is handled.
        it.error?.let { e ->
            Kit.showErrorToast(e)
        }
        it.success?.let {
            Kit.showToast(R.string.log_in_register_code_get_success)
            if (numberType == 1) {
                // Stored before InputCodeActivity starts, so the next screen can read the account
                // and dial code.
                SpUtils.putNotSp("sp_register_phone", account)
                SpUtils.putNotSp("sp_register_phone_code", phoneCode)
            } else {
                SpUtils.putNotSp("sp_register_email", account)
            }
            // This screen stays open; only a FINISH_ACTIVITY event or the back button closes it.
            InputCodeActivity.start(this, numberType, pageType)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed pick counts; a cancel leaves the old dial code.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // The "data" extra must be an AreaBean; this cast does not accept null.
            val areaBean = data.getSerializableExtra("data") as AreaBean
            // A pick without a code clears the dial code, which blocks the phone request until
            // another country is chosen.
            phoneCode = areaBean.code ?: ""
            setCountry()
        }
    }

    @Subscribe
    fun finish(event: CommonEvent) {
        // Other event types on the bus are ignored here.
        if (event.type == CommonEvent.FINISH_ACTIVITY) {
            finish()
        }
    }
}
