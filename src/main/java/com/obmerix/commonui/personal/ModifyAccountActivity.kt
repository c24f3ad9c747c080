/*
 * Lets the user confirm their password before changing the phone number or email tied to the
 * account. Callers open it through start, whose extras init copies into fields that initView then
 * uses to pick the title. The next-step button sends the trimmed password, the account and the
 * phone code held by SpUtils to PersonalViewModel.verifyAccount. The observer in initSubscribe
 * handles the result: on success it opens InputPhoneActivity and saves the old account and phone
 * code. An EventBus CommonEvent of type FINISH_ACTIVITY closes the screen.
 */
package com.obmerix.commonui.personal

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.login.InputPhoneActivity
import com.obmerix.commonui.personal.viewmodel.PersonalViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils
import org.greenrobot.eventbus.Subscribe

class ModifyAccountActivity  : BaseActivity() {
    companion object {
        private const val TAG = "ModifyAccountActivity"
        /**
         * An accountType of 1 means phone; any other value gets the email title in initView.
         */
        fun start(context: Context, accountType: Int, oldAccount: String, oldPhoneCode: String) {
            val intent = Intent(context, ModifyAccountActivity::class.java)
            intent.putExtra("accountType", accountType) //修改账号的类型
            intent.putExtra("oldAccount", oldAccount)
            intent.putExtra("oldPhoneCode", oldPhoneCode)
            context.startActivity(intent)
        }
    }

    private var oldPhoneCode = ""
    /**
     * Tracks whether the password is shown as plain text; false matches the masked state the field
     * starts in.
     */
    private var showAndHidePassword = false
    override fun setLayoutViewId(): Int {
        return R.layout.activity_modify_account

    }
    /**
     * Built on first use, so the view model is created only when the button listener or the
     * observer first touches it.
     */
    private val personalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(PersonalViewModel::class.java)
    }
    private var accountType = 0
    private var oldAccount = ""
    override fun init() {
        // Missing extras fall back to 0 and empty strings, so a launch without extras shows the
        // email title.
        accountType = intent.getIntExtra("accountType", 0)
        oldAccount = intent.getStringExtra("oldAccount") ?: ""
        oldPhoneCode = intent.getStringExtra("oldPhoneCode") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, false)

        baseTitleView.visibility = View.VISIBLE
        if (accountType == 1) {
            titleTv.text = getString(R.string.public_module_modify_phone_title)
        } else {
            titleTv.text = getString(R.string.personal_center_my_profile_modify_email_title)
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.show_password_btn).setOnClickListener {
            //根据showAndHidePassword标志切换图标和密码的显示形式
            if (!showAndHidePassword) {
                findViewById<ImageView>(R.id.show_password_btn).setImageResource(R.drawable.img_eye)
                showAndHidePassword = true
                findViewById<EditText>(R.id.password_et).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.show_password_btn).setImageResource(R.drawable.img_eye_close)
                showAndHidePassword = false
                findViewById<EditText>(R.id.password_et).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text.
            findViewById<EditText>(R.id.password_et).setSelection(findViewById<EditText>(R.id.password_et).text.length)
        }
        findViewById<Button>(R.id.btn_next_step).setOnClickListener {
            // Surrounding spaces are trimmed, so a password of only spaces counts as empty and is
            // rejected before any request is made.
            val password = findViewById<EditText>(R.id.password_et).text.toString().trim()
            if (TextUtils.isEmpty(password)) {
                Kit.showErrorToast(R.string.personal_center_my_profile_update_account_password)
                return@setOnClickListener
            }
            // The account sent for verification is the one stored under "account", not the
            // oldAccount extra; absent values become empty strings.
            val account = SpUtils.getStringNotSp("account") ?: ""
            val phoneCode = SpUtils.getStringNotSp("phone_code") ?: ""
            personalViewModel.verifyAccount(
                    account,
                    password,
                    phoneCode
            )
        }
    }

    override fun initData() {

    }

    override fun initSubscribe() {
        personalViewModel.verifyAccountResult.observe(this, Observer<MyResult<Int>> {
            if (it == null) {
                return@Observer
            }
            val error = it.error
            // Error and success are checked separately, so a result carrying both shows the toast
            // and still moves on to the next screen.
            if (error != null) {
                Kit.showErrorToast(error)
            }
            if (it.success != null) {
                //密码验证成功，跳转到手机号输入页面
                InputPhoneActivity.start(this, 2, 3)
                // Saves the values passed in through start under their own keys, written right
                // after InputPhoneActivity is launched.
                SpUtils.putNotSp("sp_old_register_phone_code", oldPhoneCode)
                SpUtils.putNotSp("sp_old_register_phone", oldAccount)
            }
        })
    }

    @Subscribe
    fun finish(event: CommonEvent) {
        if (event.type == CommonEvent.FINISH_ACTIVITY) {
            finish()
        }
    }

}
