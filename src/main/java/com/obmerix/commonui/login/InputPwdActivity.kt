/*
 * Collects and confirms a new password for an account that earlier screens stored in preferences,
 * then either continues registration or resets the password. The intent extras set numberType
 * (phone or email) and pageType. initView reads the account, phone area code and verification code
 * from SpUtils. Next validates everything, then either hands the data to FillInDataActivity or
 * asks LoginViewModel for a phone or email reset. Reset results arrive in one shared observer,
 * which saves the account, clears the stored registration values and shows a dialog whose confirm
 * posts a CommonEvent that the @Subscribe handler may use to close this screen.
 */
package com.obmerix.commonui.login

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.login.viewmodel.LoginViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.dialog.HintDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils

import kotlinx.android.synthetic.main.activity_pwd_input.*

import org.greenrobot.eventbus.Subscribe

class InputPwdActivity : BaseActivity() {
    /**
     * 1:phone
     * 2:email
     */
    var numberType = 1
    /**
     * 1 forwards the data to FillInDataActivity, and 2 resets the password through the view model.
     * With any other value, Next does nothing once validation passes.
     */
    var pageType = 1
    /**
     * Each flag tracks whether its field currently shows plain text. Its eye button flips it.
     */
    private var showAndHidePassword = false
    private var showAndHideAgainPassword = false

    /**
     * The account, phone code and code are filled from preferences in initView. pwd and againPwd
     * are re-read from the fields on every Next tap.
     */
    private var account = ""
    private var phoneCode = ""
    private var code = ""
    private var pwd = ""
    private var againPwd = ""

    /**
     * Lazy, so the view model is built on first use and scoped to this activity through
     * ViewModelFactory.
     */
    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(this)
        ).get(LoginViewModel::class.java)
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_pwd_input
    }

    override fun init() {
        // A missing extra defaults to 1, which means a phone account and the registration flow.
        numberType = intent.getIntExtra("numberType", 1)
        pageType = intent.getIntExtra("pageType", 1)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setStatusBarView(this, pwd_status_bar)
        tv_title.text = getString(R.string.log_in_register_password_title)

        // A numberType other than 1 or 2 leaves the account empty, so Next always stops at the
        // account toast.
        account = when (numberType) {
            1 -> {
                "${SpUtils.getStringNotSp("sp_register_phone") ?: ""}"
            }
            2 -> {
                "${SpUtils.getStringNotSp("sp_register_email") ?: ""}"
            }
            else -> {
                ""
            }
        }

        // The area code is kept only for phone accounts. saveAccount persists it only when it is
        // not blank.
        phoneCode =
            if (numberType == 1) "${SpUtils.getStringNotSp("sp_register_phone_code") ?: ""}" else ""

        code = "${SpUtils.getStringNotSp("sp_register_code")}"
        // The template turns a null preference into the text "null", so that text is mapped back
        // to empty here.
        if (code == "null") {
            code = ""
        }
    }

    override fun initData() {
    }

    override fun initListener() {
        back_layout.setOnClickListener { finish() }

        // Checks run in a fixed order: account, then code, then both passwords. The first failure
        // shows a toast and ends the tap.
        btn_next.setOnClickListener {
            pwd = edittext.text.toString()
            againPwd = again_edittext.text.toString()

            // The phone message is shown for numberType 1, and the email message for any other
            // value.
            if (TextUtils.isEmpty(account)) {
                if (numberType == 1) {
                    Kit.showErrorToast(R.string.log_in_login_phone)
                } else {
                    Kit.showErrorToast(R.string.log_in_login_email)
                }
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(code)) {
                Kit.showErrorToast(R.string.log_in_code_please_input_title)
                return@setOnClickListener
            }

            if (!checkPwd()) {
                return@setOnClickListener
            }


            // Registration does not call the server here; the code, account, password and phone
            // code are passed on to the next screen.
            if (pageType == 1) {
                FillInDataActivity.start(this, code, account, pwd, phoneCode, numberType)
            } else if (pageType == 2) {
                if (numberType == 1) {
                    loginViewModel.phoneResetPassword(code, account, pwd)
                } else if (numberType == 2) {
                    loginViewModel.emailResetPassword(code, account, pwd)
                }
            }
        }

        // The first tap shows the text with HideReturnsTransformationMethod, and the next tap
        // masks it again.
        show_btn.setOnClickListener {
            if (!showAndHidePassword) {
                show_btn.setImageResource(R.drawable.img_eye)
                showAndHidePassword = true
                edittext.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                show_btn.setImageResource(R.drawable.img_eye_close)
                showAndHidePassword = false
                edittext.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            edittext.setSelection(edittext.text.length)//将光标移至文字末尾
        }
        again_show_btn.setOnClickListener {
            if (!showAndHideAgainPassword) {
                again_show_btn.setImageResource(R.drawable.img_eye)
                showAndHideAgainPassword = true
                again_edittext.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                again_show_btn.setImageResource(R.drawable.img_eye_close)
                showAndHideAgainPassword = false
                again_edittext.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            again_edittext.setSelection(again_edittext.text.length)//将光标移至文字末尾
        }
    }

    /**
     * Both LiveData share one observer, so phone and email reset results are handled the same way.
     */
    override fun initSubscribe() {
        loginViewModel.run {
            phoneResetPasswordResult.observe(this@InputPwdActivity, resetPasswordResultObserver)
            emailResetPasswordResult.observe(this@InputPwdActivity, resetPasswordResultObserver)
        }
    }

    /**
     * Error and success are checked separately, so a result carrying both would show the toast and
     * also run the success path. The dialog text is chosen by pageType.
     */
    private val resetPasswordResultObserver = Observer<MyResult<Int>> {
        it?.let {
            it.error?.let {
                Kit.showErrorToast(it)
            }
            it.success?.let {
                saveAccount()
                clearAccount()
                if (pageType == 1) {
                    showHintDialog(
                        getString(R.string.log_in_register_sign_up_success),
                        getString(R.string.public_module_login_now),
                        1
                    )
                } else if (pageType == 2) {
                    showHintDialog(
                        getString(R.string.log_in_forget_the_password_rest_pwd_success),
                        getString(R.string.public_module_login_now),
                        1
                    )
                }
            }
        }
    }

    /**
     * The account is always written under "account". phone_code is written only for a non-blank
     * area code, so an email account leaves any earlier phone_code value as it was.
     */
    private fun saveAccount() {
        SpUtils.putNotSp(
            "account",
            account
        )
        if (phoneCode.isNotBlank()) {
            SpUtils.putNotSp(
                "phone_code",
                phoneCode
            )
        }
    }

    /**
     * Writes null to every registration key that initView reads, plus two older phone keys.
     */
    private fun clearAccount() {
        //清留phone或者email 验证码
        SpUtils.putNotSp("sp_old_register_phone_code", null)
        SpUtils.putNotSp("sp_old_register_phone", null)

        SpUtils.putNotSp("sp_register_code", null)
        SpUtils.putNotSp("sp_register_phone_code", null)
        SpUtils.putNotSp("sp_register_phone", null)
        SpUtils.putNotSp("sp_register_email", null)
    }

    /**
     * The first failing rule wins. For example, pwd "123456" with againPwd "123456" passes both
     * empty checks, then fails isPassword because it is all digits. That shows the not-number-all
     * toast and returns false even though the two entries match.
     */
    private fun checkPwd(): Boolean {
        var check = false
        when {
            TextUtils.isEmpty(pwd) -> {
                Kit.showErrorToast(R.string.log_in_forget_the_password_login_password)
            }
            TextUtils.isEmpty(againPwd) -> {
                Kit.showErrorToast(R.string.log_in_forget_the_password_password_again)
            }
            !isPassword(pwd) -> {
                Kit.showErrorToast(R.string.log_in_register_not_number_all)
            }
            pwd != againPwd -> {
                Kit.showErrorToast(R.string.personal_center_my_profile_pwd_not_consistent)
            }
            else -> {
                check = true
            }
        }
        return check
    }

    /**
     * 6-20 letters and digits only, neither all digits nor all letters
     */
    private fun isPassword(str: String): Boolean {
        // The lookaheads reject all-digit and all-letter strings, and the class limits the length
        // to 6–20 ASCII letters or digits. "abc123" passes, "abcdef" fails, "abc12" fails at 5
        // characters, and "abc_123" fails on the underscore.
        return Regex("^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{6,20}\$").matches(str)
    }

    /**
     * The button text is set only when it is non-empty; otherwise the dialog keeps its own label.
     * Confirming posts CommonEvent(1, null) on the bus.
     */
    private fun showHintDialog(content: String, btnTv: String, type: Int) {
        val dialog = HintDialog(this)
        dialog.setContent(content)
        if (!TextUtils.isEmpty(btnTv)) {
            dialog.setBtnTv(btnTv)
        }
        dialog.setOnConfirmListener(object :
            HintDialog.OnConfirmListener {
            override fun onConfirm() {
                BusUtils.post(
                    CommonEvent(
                        1,
                        null
                    )
                )
            }
        })
        dialog.show()
    }

    /**
     * Called for each CommonEvent delivered to this activity. Only FINISH_ACTIVITY closes it; any
     * other type is ignored.
     */
    @Subscribe
    fun finish(event: CommonEvent) {
        when (event.type) {
            CommonEvent.FINISH_ACTIVITY -> {
                finish()
            }
        }
    }

    companion object {
        private const val TAG = "InputPhoneActivity"
        /**
         * Puts the two extras that init reads, with the same keys. Leaving one out makes it
         * default to 1.
         */
        fun start(
            context: Context,
            numberType: Int,
            pageType: Int
        ) {
            val intent = Intent(context, InputPwdActivity::class.java)
            intent.putExtra("numberType", numberType)
            intent.putExtra("pageType", pageType)
            context.startActivity(intent)
        }
    }
}
