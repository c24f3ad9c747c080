/*
 * Collects a new user's nickname, gender, birthday and optional avatar, while the verification
 * code, account, password and phone code arrive as Intent extras, then asks LoginViewModel to
 * register by phone or by email according to numberType. The companion start method writes the
 * extras that init reads back under the same keys. One observer handles both registration results:
 * on success it stores the account, clears cached registration keys and shows a dialog. That
 * dialog's confirm posts FINISH_ACTIVITY on the bus. The @Subscribe handler closes the screen on
 * that event and also loads an avatar delivered by a REGISTER_PERSONAL_AVATAR event.
 */
package com.obmerix.commonui.login

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.login.viewmodel.LoginViewModel
import com.obmerix.commonui.personal.ModifyAvatarActivity
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.dialog.HintDialog
import com.obmerix.commonutils.dialog.SelectDateWindow
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.network.bean.LanguageBean
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.DialogUtils
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils

import org.greenrobot.eventbus.Subscribe

class FillInDataActivity : BaseActivity(){

    private var account = ""
    private var phoneCode = ""
    private var code = ""
    private var pwd = ""
    private var gender = ""
    private var birthday = ""
    private var nickName = ""
    private var avatar = ""
    /**
     * Chooses the register call on submit; any value other than 1 or 2 passes validation and then
     * sends nothing.
     */
    var numberType = 1  // 1 : phone, 2 : mail

    /**
     * Built on first access, so the factory gets this Activity only once it is in use, from
     * initSubscribe or the submit click.
     */
    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(LoginViewModel::class.java)
    }

    override fun setLayoutViewId(): Int = R.layout.activity_fill_in_data

    override fun init() {
        // getStringExtra gives null for a missing key, and toString() on null yields the text
        // "null", so these fields are never Kotlin null.
        code = intent.getStringExtra("code").toString()
        account = intent.getStringExtra("account").toString()
        pwd = intent.getStringExtra("pwd").toString()
        phoneCode = intent.getStringExtra("phoneCode").toString()
        // Falls back to 1, the phone path, when the extra is absent.
        numberType = intent.getIntExtra("numberType", 1)
    }

    override fun initView() {
        // 设置全局状态栏黑色字体的模式
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        // 设置状态栏高度
        PublicUtils.setStatusBarView(this, findViewById(R.id.status_bar))
    }

    override fun initData() {}

    override fun initListener() {
        // 点击时间控件时
        findViewById<LinearLayout>(R.id.birthday_layout).setOnClickListener { showDateOfBirth() }
        // 点击性别控件时
        findViewById<LinearLayout>(R.id.gender_layout).setOnClickListener { showGender() }
        // 返回键
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener { this.finish() }
        // 点击注册按钮时
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Nickname and birthday are read from the views at click time, while gender comes from
            // the field that showGender sets.
            nickName = findViewById<EditText>(R.id.et_nickname).text.toString()
            birthday = findViewById<TextView>(R.id.tv_birthday).text.toString()
            // Checks run in this order, and only the first empty field is reported.
            if(TextUtils.isEmpty(nickName)){
                Kit.showErrorToast(R.string.personal_center_my_profile_zl_set_nickname)
            } else if(TextUtils.isEmpty(gender)){
                Kit.showErrorToast(R.string.log_in_register_zl_set_choosesex_tip)
            } else if(TextUtils.isEmpty(birthday)){
                Kit.showErrorToast(R.string.log_in_register_please_select_birth)
            } else{
                when(numberType){
                    1 -> loginViewModel.phoneRegister(code, account, pwd, nickName, avatar, phoneCode, gender, birthday)
                    // phoneCode is passed on the email path as well.
                    2 -> loginViewModel.emailRegister(code, account, pwd, nickName, avatar, phoneCode, gender, birthday)
                }
            }
        }
        // 点击头像时
        findViewById<ImageView>(R.id.iv_head).setOnClickListener {
            // The avatar field changes only through a REGISTER_PERSONAL_AVATAR event handled in
            // finish(event).
            ModifyAvatarActivity.start(this, avatar, 3)
        }
    }

    private fun showDateOfBirth() {
        SelectDateWindow(this, true, true, true){
            v1, v2, v3 ->
                run {
                    // Zero-pads the second and third values, so v1=2001, v2=3, v3=7 shows
                    // "2001-03-07". Submit later reads this text as the birthday.
                    findViewById<TextView>(R.id.tv_birthday).setText(
                        "${v1}-${if (v2 < 10) {"0$v2"}else{"${v2}"}}-${if (v3 < 10) {"0$v3"}else{"${v3}"}}")
                }
        }.showAtLocation(findViewById<LinearLayout>(R.id.birthday_layout), Gravity.BOTTOM, 0, 0)
    }

    private fun showGender() {
        val list = ArrayList<LanguageBean>()
        list.add(LanguageBean(getString(R.string.personal_center_my_profile_zl_set_boy), "", "", false))
        list.add(LanguageBean(getString(R.string.personal_center_my_profile_zl_set_girl), "", "", false))
        // Maps the stored gender code to the preselected row: empty or "1" gives 0, "2" gives 1,
        // "3" gives 2, and anything else gives 3.
        val selpos = if (TextUtils.isEmpty(gender) || gender == ("1")) { 0 }
            else if (gender == ("2")) { 1 }
            else if (gender == ("3")) { 2 } else { 3 }
        val name = getString(R.string.personal_center_my_profile_zl_set_sex)
        DialogUtils.showSelectGenderDialog(this, list, name, selpos) {
            t, p ->
                run {
                    // Reverses that mapping: row p is stored as code p+1, and any row past 2
                    // becomes "4". Picking the second row stores "2".
                    gender = when(p) {
                        0 -> "1"
                        1 -> "2"
                        2 -> "3"
                        else -> "4"
                    }
                    findViewById<TextView>(R.id.tv_gender).text = t?.title
                }
        }
    }

    /**
     * Both LiveData streams share one observer, so phone and email registration end the same way.
     */
    override fun initSubscribe() {
        val emailRegisterResult = loginViewModel.emailRegisterResult
        emailRegisterResult.observe(this, registerResultObserver)
        loginViewModel.phoneRegisterResult.observe(this, registerResultObserver)
    }

    // 注册结果的页面逻辑
    private val registerResultObserver = Observer<MyResult<Int>> {
            // Error and success are checked separately, so a result carrying both would show the
            // toast and still continue.
            registerResult ->
                if (registerResult == null) return@Observer
                registerResult.error?.let { Kit.showErrorToast(it) }
                registerResult.success?.let {
                    // The account is saved before the cached keys are cleared. The Int carried by
                    // success is not used.
                    saveAccount()
                    clearAccount()
                    val hintStr = getString(R.string.log_in_register_sign_up_success)
                    val btnTv = getString(R.string.public_module_login_now)
                    showHintDialog(hintStr, btnTv, true)
                }
    }

    /**
     * 保存账户设置
     */
    private fun saveAccount() {
        SpUtils.putNotSp("account", account)
        // phone_code is written only when it is non-blank, so a blank phoneCode leaves any earlier
        // stored value in place.
        if (!phoneCode.isBlank()) {
            SpUtils.putNotSp("phone_code", phoneCode)
        }
    }

    /**
     * 消息弹框
     */
    private fun showHintDialog(content: String, btnTv: String, isShowCancel: Boolean = false) {
        HintDialog(this).apply {
            setContent(content)
            if (!TextUtils.isEmpty(btnTv)) {
                setBtnTv(btnTv)
            }
            setIsShowClose(isShowCancel)
            setOnConfirmListener(object : HintDialog.OnConfirmListener {
                override fun onConfirm() {
                    // Goes through the bus instead of calling finish() directly, so every
                    // registered CommonEvent subscriber sees it, including this screen's
                    // finish(event).
                    BusUtils.post(CommonEvent(CommonEvent.FINISH_ACTIVITY, null))
                }
            })
        }.show()
    }

    /**
     * 清除账户设置
     */
    private fun clearAccount() {
        // After a successful registration, each of these registration keys is overwritten with
        // null.
        SpUtils.putNotSp("sp_old_register_phone", null)
        SpUtils.putNotSp("sp_old_register_phone_code", null)
        SpUtils.putNotSp("sp_register_code", null)
        SpUtils.putNotSp("sp_register_phone_code", null)
        SpUtils.putNotSp("sp_register_phone", null)
        SpUtils.putNotSp("sp_register_email", null)
    }

    /**
     * Shares its name with Activity.finish() but takes a CommonEvent. The call inside it resolves
     * to the no-argument Activity version.
     */
    @Subscribe
    fun finish(event: CommonEvent) {
        if (event.type == CommonEvent.FINISH_ACTIVITY) {
            finish()
        }
        if (event.type == CommonEvent.REGISTER_PERSONAL_AVATAR) {
            // This value is what submit sends as the avatar. An empty value makes Glide load the
            // default drawable instead.
            avatar = event.`object`.toString()
            // circleCrop shows the avatar round, and the default head image stands in while
            // loading and on failure.
            val options = RequestOptions().circleCrop()
                .placeholder(R.drawable.default_head_img)
                .error(R.drawable.default_head_img)
            Glide.with(this)
                .load(if (!TextUtils.isEmpty(avatar)) avatar else R.drawable.default_head_img)
                .apply(options)
                .into(findViewById<ImageView>(R.id.iv_head))
        }
    }

    companion object {
        private const val TAG = "FillInDataActivity"
        /**
         * The extra keys here must match the ones init reads; numberType 1 means phone and 2 means
         * email.
         */
        fun start(context: Context, code: String, account: String, pwd: String, phoneCode: String, numberType: Int){
            val intent = Intent(context, FillInDataActivity::class.java)
            intent.putExtra("code", code)
            intent.putExtra("account", account)
            intent.putExtra("pwd", pwd)
            intent.putExtra("phoneCode", phoneCode)
            intent.putExtra("numberType", numberType)
            context.startActivity(intent)
        }
    }
}
