/*
 * A login screen where the user signs in with a phone number or an email address, using either a
 * password or a one-time code. Lifecycle hooks from the base class set up the screen: initView
 * builds the agreement text and fills in the last account, initListener wires the buttons, and
 * initSubscribe observes the view model's results. The flags isPhoneLogin, loginType, isAgree and
 * isReadAgreement are shared by the click handlers and decide which view model call runs and which
 * error toast appears. A successful login saves the account and area code, then opens the main
 * screen.
 */
package com.obmerix.commonui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.dialog.AgreementDesDialog
import com.obmerix.commonui.home.MainActivity
import com.obmerix.commonui.login.viewmodel.LoginViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.network.bean.AreaBean
import com.obmerix.commonutils.network.bean.LoginBean
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.MyTagHandler
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils
import com.obmerix.commonutils.view.WebActivity
import com.obmerix.map.MainCheckFragment
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.Subscribe

/**
 * 登录页面
 */
public class LoginActivity : BaseActivity() {
    /**
     * Lazy, so the ViewModelProvider is built on first use rather than when the activity is
     * constructed; the factory receives this activity.
     */
    private val loginViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(this)
        ).get(LoginViewModel::class.java)
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_login
    }

    /**
     * 是否勾选了并同意同意协议
     */
    private var isAgree = false

    /**
     * 是否阅读协议
     */
    private var isReadAgreement = false

    /**
     * 显示或隐藏密码
     */
    private var showAndHidePassword = false

    /**
     * 当前登录方式 true：手机号 false：邮箱
     */
    private var isPhoneLogin = true

    /**
     * 区号
     */
    private var phoneCode: String? = "86"

    override fun init() {
        // The flag is read again at the end of initListener, where true sends the user straight
        // into the forgot-password flow.
        isEditPwd = intent.getBooleanExtra("isEditPwd", false)

    }

    /**
     * 是否是修改密码
     */
    private var isEditPwd = false

    /**
     * 登录方式 1：密码登录; 2：验证码登录
     */
    private var loginType = 1
    override fun initView() {
        val statusBarView = findViewById<View>(R.id.login_status_bar)
        PublicUtils.setStatusBarView(this, statusBarView)

        // The two link texts are wrapped in tag0 and tag1 markers and formatted into the agreement
        // sentence. The handler callback maps type 0 to the user agreement page and type 1 to the
        // privacy policy page.
        val agreemntStr = getString(R.string.log_in_agreement_des)
        val userAgreemnt = "<tag0>" + getString(R.string.log_in_login_user_agreement) + "</tag0>"
        val userPolicy = "<tag1>" + getString(R.string.log_in_login_privacy_policy) + "</tag1>"
        val result = String.format(agreemntStr, userAgreemnt, userPolicy)

        agreement_text.text = Html.fromHtml(result, null,
            MyTagHandler(this,
                { view, position, type ->
                    when (type) {
                        0 -> WebActivity.start(this, "User_Agreement",
                            getString(R.string.log_in_user_agreement), true)
                        1 -> WebActivity.start(this, "Use_Policy",
                            getString(R.string.log_in_privacy_policy), true)
                    }
                },
                2, R.color.cyan,
                false
            )
        )

        agreement_text.isClickable = true

        // Spans inside a TextView only receive taps when a LinkMovementMethod is set.
        agreement_text.movementMethod = LinkMovementMethod.getInstance()

        // initAccount chooses the account mode, then setLoginType(1) starts in password mode and
        // clears the password field.
        initAccount()
        setLoginType(1)
        // INVISIBLE hides the login-ways row but keeps its space in the layout.
        layout_login_ways.visibility = View.INVISIBLE
    }

    /**
     * 填充上次登录的账号和区号
     */
    private fun initAccount() {
        var account = SpUtils.getStringNotSp("account")
        // A missing saved code becomes an empty string and replaces the default "86", so
        // setCountry then leaves the country views untouched.
        phoneCode = SpUtils.getStringNotSp("phone_code") ?: ""
        if (!TextUtils.isEmpty(phoneCode)){
            setCountry()
        }
        // loginSelect flips the current mode, so setting true first makes the screen open in email
        // mode.
        isPhoneLogin = true
        loginSelect()
        if (!TextUtils.isEmpty(account)) { // 将账号先填充上
            account_et.setText(account)
            // TextUtils.isEmpty is true for null, so account is non-null here.
            account_et.setSelection(account!!.length)
        }
    }

    override fun initData() {
        initCheck()
    }

    override fun initListener() {
        //清除输入内容
        clear_btn.setOnClickListener {
            account_et.setText("")
        }

        show_password_btn.setOnClickListener {
            if (!showAndHidePassword) {
                // 显示密码
                show_password_btn.setImageResource(R.drawable.img_eye)
                showAndHidePassword = true
                password_et.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                show_password_btn.setImageResource(R.drawable.img_eye_close)
                showAndHidePassword = false
                password_et.transformationMethod = PasswordTransformationMethod.getInstance()
            }

            // Moves the cursor back to the end of the text after the transformation is swapped.
            password_et.setSelection(password_et.text.length)
        }

        // Checks run in order and stop at the first failure: empty account, empty password or
        // code, agreement not ticked, then the account format. Only after that does it dispatch to
        // the view model. For example, "abc" in email mode fails the "@" check and sends nothing.
        one_click.setOnClickListener {
            val mAccount = account_et.text.toString().trim()
            val mPassword = password_et.text.toString().trim()
            if (TextUtils.isEmpty(mAccount)) {
                if (isPhoneLogin) {
                    Kit.showErrorToast(R.string.log_in_login_phone)
                } else {
                    Kit.showErrorToast(R.string.log_in_login_email)
                }
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(mPassword)) {
                // 如果是密码登录输入密码, 如果是验证码登录输入验证码
                if(loginType == 1) {
                    Kit.showErrorToast(R.string.log_in_forget_the_password_login_password)
                }else{
                    Kit.showErrorToast(R.string.log_in_code_please_input_title)
                }
                return@setOnClickListener
            }
            if (!isAgree) {
                // 弹出同意协议窗口
                AgreementDesDialog(this).show()
                return@setOnClickListener
            }
            if (isPhoneLogin){
                //验证是否为电话号码
                if (!PublicUtils.isNumber(mAccount)){
                    Kit.showErrorToast(R.string.personal_center_my_profile_phone_number_error)
                    return@setOnClickListener
                }
            }else{
                //判断是否包含@
                if (!mAccount.contains("@")){
                    Kit.showErrorToast(R.string.public_module_email_error)
                    return@setOnClickListener
                }
            }
            // Password login sends the area code. Code login sends only the account and the code,
            // which is typed into the same password_et field.
            if (loginType == 1) {
                loginViewModel.login(mAccount, mPassword, phoneCode ?: "")
            }else{
                if (isPhoneLogin){
                    loginViewModel.loginSmsPhone(mAccount,mPassword)
                }else{
                    loginViewModel.loginSmsEmail(mAccount,mPassword)
                }
            }
        }

        btn_forgot_password.setOnClickListener {
            // The first argument is 1 in phone mode and 2 in email mode.
            InputPhoneActivity.start(this, if (isPhoneLogin) 1 else 2, 2)
        }

        register_tv.setOnClickListener {
            // 注册 手机号or邮箱
            RegisterActivity.start(this)
        }
        //切换登录方式 邮箱or手机号
        btn_change_login.setOnClickListener {
            loginSelect()
        }
        //阅读并同意
        agreement_check_img.setOnClickListener {
            // Ticking only works after the agreement has been read. Unticking also clears
            // isReadAgreement, so the next tap opens the agreement page again instead of ticking.
            if (isReadAgreement) {
                if (!isAgree) {
                    agreement_check_img.setImageResource(R.drawable.check)
                    isAgree = true
                } else {
                    agreement_check_img.setImageResource(R.drawable.uncheck)
                    isAgree = false
                    isReadAgreement = false
                }

            } else {
                // 打开 用户协议
                WebActivity.start(
                    this, "User_Agreement",
                    getString(R.string.log_in_user_agreement), true
                )
            }
        }


        layout_country.setOnClickListener {
            // Request code 100 is matched in onActivityResult to receive the chosen area.
            AreaCodeActivity.start(
                this,
                100,
                PublicUtils.isEmpty(country_tv.text.toString())
            )
        }


        ll_pwd_login.setOnClickListener {
            setLoginType(1)
        }
        ll_code_login.setOnClickListener {
            setLoginType(2)
        }

        btn_code.setOnClickListener {
            // Tests the raw length, so an account of only spaces passes here and is trimmed to an
            // empty string below. A code is also refused while no country is shown. The email
            // request sends the area code as well.
            if (account_et.text.length != 0) {
                if (country_tv.text.isEmpty()) {
                    Kit.showToast(R.string.log_in_register_please_select_country)
                    return@setOnClickListener
                }
                if (isPhoneLogin) {
                    loginViewModel.getPhoneCode(
                        account_et.text.toString().trim(),
                        phoneCode ?: "",
                        "2"
                    )
                } else {
                    loginViewModel.getEmailCode(
                        account_et.text.toString().trim(),
                        phoneCode ?: "",
                        "2"
                    )
                }
            } else {
                if (isPhoneLogin) {
                    Kit.showToast(R.string.log_in_login_phone)
                } else {
                    Kit.showToast(R.string.log_in_login_email)
                }
            }
        }

        // Runs after the forgot-password listener is set, so performClick reaches it; the current
        // isPhoneLogin decides phone or email.
        if (isEditPwd) {
            // 如果是修改密码 则跳转到忘记密码页面
            btn_forgot_password.performClick()
        }
    }

    /**
     * 设置登录方式
     */
    private fun setLoginType(type: Int) {
        // 1 is password login and 2 is code login. Each view below is styled by comparing type
        // against one of these two values.
        this.loginType = type
        //设置文字样式
        tv_pwd_login.setTextColor(
            ContextCompat.getColor(
                this,
                if (type == 1) R.color.white else R.color.gray_e
            )
        )
        tv_code_login.setTextColor(
            ContextCompat.getColor(
                this,
                if (type == 2) R.color.white else R.color.gray_e
            )
        )
        //设置下划线
        v_pwd_login.visibility = if (type == 1) View.VISIBLE else View.GONE
        v_code_login.visibility = if (type == 2) View.VISIBLE else View.GONE
        //设置图片
        img_logo_pwd.setImageResource(if (type == 1) R.drawable.img_lock else R.drawable.img_shield)
        //设置部分输入框
        btn_code.visibility = if (type == 2) View.VISIBLE else View.GONE
        show_password_btn.visibility = if (type == 1) View.VISIBLE else View.GONE
        password_et.hint =
            getString(if (type == 1) R.string.log_in_forget_the_password_login_password else R.string.log_in_code_please_input_title)
        // Code mode accepts digits only; password mode uses a masked text input.
        password_et.inputType = if (type == 2) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        if (type == 1) {
            // Changing inputType can replace the transformation, so password mode re-applies the
            // one that matches the eye toggle.
            password_et.transformationMethod =
                if (showAndHidePassword) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        }
        // Clears the field so a password is not sent as a code after switching, or the reverse.
        password_et.setText(null)
    }

    /**
     * 选择登录方式
     */
    private fun loginSelect() {
        // The toggle button shows the icon of the other mode, the one a tap switches to.
        if (isPhoneLogin) {
            //切换登录方式 换为邮箱登陆
            btn_change_login.setImageResource(R.drawable.img_phone)
            account_icon_iv.setImageResource(R.drawable.img_letter)
            account_et.hint = getString(R.string.log_in_login_email)
            account_et.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            isPhoneLogin = false

        } else {
            //切换登录方式 换为手机号登陆
            btn_change_login.setImageResource(R.drawable.img_letter)
            account_icon_iv.setImageResource(R.drawable.img_phone)
            account_et.hint = getString(R.string.log_in_login_phone)
            account_et.inputType = InputType.TYPE_CLASS_NUMBER
            isPhoneLogin = true

        }
        // Refreshes the country text, which includes the dialling prefix only in phone mode.
        setCountry()
    }

    /**
     * 设置国家展示和区号
     */
    private fun setCountry() {
        // With phoneCode "86", phone mode shows the area name followed by "(+86)" and email mode
        // shows the name alone. An empty code leaves the previous text and flag image as they
        // were.
        if (!TextUtils.isEmpty(phoneCode)) {
            if (isPhoneLogin) {
                country_tv.text =
                    "${PublicUtils.areaCodeToName(this, phoneCode ?: "")}(+${phoneCode})"
            } else {
                country_tv.text =
                    "${PublicUtils.areaCodeToName(this, phoneCode ?: "")}"
            }
            area_img.setImageDrawable(
                PublicUtils.areaCodeToDrawable(
                    this,
                    phoneCode ?: ""
                )
            )
        }
    }

    private fun initCheck() {
        // Reuses the fragment found by tag, so calling this again shows the existing one instead
        // of adding a duplicate.
        var fragment = supportFragmentManager.findFragmentByTag("MainCheckFragment")
        if (fragment == null) {
            fragment = MainCheckFragment()
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (!fragment.isAdded) {
            transaction.add(R.id.main_check_container_login, fragment, "MainCheckFragment")
        } else {
            transaction.show(fragment)
        }
        transaction.commit()

    }

    override fun initSubscribe() {
        // The password and both code-login results share one observer, so success handling is the
        // same for all three.
        loginViewModel.loginResult.observe(this, loginResultObserver)
        loginViewModel.loginSmsPhoneResult.observe(this,loginResultObserver)
        loginViewModel.loginSmsEmailResult.observe(this,loginResultObserver)
        loginViewModel.getPhoneCodeResult.observe(this, resultObserver)
        loginViewModel.getEmailCodeResult.observe(this, resultObserver)
        // An error result re-enables the code button and restores its label; a success value is
        // shown as remaining seconds, for example "45s", with the button disabled.
        loginViewModel.countdownResult.observe(this, Observer {
            it ?: return@Observer

            it.error?.let {
                btn_code.isEnabled = true
                btn_code.text = getString(R.string.riding_code_get_btn)
            }

            it.success?.let {
                btn_code.isEnabled = false
                btn_code.text = "${it}s"
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // Only request 100 with RESULT_OK and data is handled; the area's code is stored as a
            // string, for example 44 becomes "44".
            val areaBean = data.getSerializableExtra("data") as AreaBean
            phoneCode = areaBean.code.toString()
            setCountry()//区号回调结果
        }
    }

    /**
     * This event-bus handler overloads finish with a parameter and does not close the activity.
     * Only AGREE_TO_THE_AGREEMENT acts: it sets both flags, so later taps on the checkbox toggle
     * it directly.
     */
    @Subscribe
    public fun finish(event: CommonEvent) {
        when (event.type) {
            CommonEvent.AGREE_TO_THE_AGREEMENT -> {//阅读并同意用户协议
                agreement_check_img.setImageResource(R.drawable.check)
                isAgree = true
                isReadAgreement = true
            }
            else -> {}
        }
    }


    /**
     * 登录返回
     */
    private val loginResultObserver = Observer<MyResult<LoginBean>> {
        // Null emissions are ignored; an error shows a toast and leaves the screen open.
        it ?: return@Observer

        it.error?.let {
            Kit.showErrorToast(it)
        }

        it.success?.let {
            // Stores the trimmed account and the current area code, which initAccount reads on the
            // next launch.
            SpUtils.putNotSp("account", account_et.text.toString().trim())
            SpUtils.putNotSp("phone_code", phoneCode)

            MainActivity.start(this)
            // This is the no-argument Activity.finish, not the event handler above.
            finish()
        }
    }

    /**
     * Handles the result of a code request. On success it shows a toast, then waits 500 ms before
     * disabling the button and starting the view model countdown that drives countdownResult.
     */
    private val resultObserver = Observer<MyResult<Int>> {
        it ?: return@Observer

        it.error?.let {
            Kit.showErrorToast(it)
        }

        it.success?.let {
            Kit.showToast(R.string.log_in_register_code_get_success)

            Handler(Looper.getMainLooper()).postDelayed({
                btn_code.isEnabled = false
                loginViewModel.startCountdown()
            }, 500)
        }
    }

    companion object {
        private const val TAG = "LoginActivity"

        /**
         * isEditPwd defaults to false, which opens the normal login screen.
         */
        fun start(context: Context, isEditPwd: Boolean = false) {
            var intent = Intent(context, LoginActivity::class.java).apply {
                putExtra("isEditPwd", isEditPwd)
            }
            context.startActivity(intent)
        }
    }

}
