/*
 * Lets the signed-in user change their password: the three password fields each get a show/hide
 * toggle, and a confirm button checks the input before handing it to PersonalViewModel. The
 * confirm handler and the result observer are linked only through the view model: modifyPassword
 * starts the request, and its outcome arrives later on modifyPasswordResult, which initSubscribe
 * watches. On success a toast is shown, then a dialog whose confirm button calls
 * AccountManagement.logOut. The three boolean flags are the only mutable state, and each one is
 * touched only by its own toggle listener.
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
import androidx.lifecycle.ViewModelProvider
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.network.AccountManagement
import com.obmerix.commonui.personal.viewmodel.PersonalViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.dialog.RegisterSuccessDialog
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils

class ModifyPasswordActivity : BaseActivity() {
    /**
     * Each flag starts false, meaning the field is masked; its toggle flips it on every tap, so
     * the flag and the eye icon stay in step.
     */
    private var showAndHideOldPassword = false  //旧密码是否可见
    private var showAndHideNewPassword = false  //新密码是否可见
    private var showAndHideAgainNewPassword = false   //再次输入新密码是否可见

    /**
     * Lazy, so the provider and the factory that wraps this activity are built only on first use,
     * from a listener or the observer.
     */
    private val personalViewModel by lazy { ViewModelProvider(
        this,
        ViewModelFactory(this)
    ).get(PersonalViewModel::class.java) }

    override fun setLayoutViewId(): Int = R.layout.activity_modify_password

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, false)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.personal_center_my_profile_profile_modify_pwd)
    }

    override fun initData() {
    }

    override fun initListener() {
        // HideReturnsTransformationMethod shows the text in plain form, while
        // PasswordTransformationMethod masks it; img_eye marks the visible state and img_eye_close
        // the masked one.
        findViewById<ImageView>(R.id.show_old_password_btn).setOnClickListener {
            if (!showAndHideOldPassword) {
                findViewById<ImageView>(R.id.show_old_password_btn).setImageResource(R.drawable.img_eye)
                showAndHideOldPassword = true     //可见
                findViewById<EditText>(R.id.old_password_et).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.show_old_password_btn).setImageResource(R.drawable.img_eye_close)
                showAndHideOldPassword = false
                findViewById<EditText>(R.id.old_password_et).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Swapping the transformation method can move the cursor, so it is put back at the end
            // of the current text.
            findViewById<EditText>(R.id.old_password_et).setSelection(findViewById<EditText>(R.id.old_password_et).text.length)
        }

        // Same toggle pattern as the old-password field, driven by showAndHideNewPassword.
        findViewById<ImageView>(R.id.show_new_password_btn).setOnClickListener {
            if (!showAndHideNewPassword) {
                findViewById<ImageView>(R.id.show_new_password_btn).setImageResource(R.drawable.img_eye)
                showAndHideNewPassword = true
                findViewById<EditText>(R.id.new_password_et).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.show_new_password_btn).setImageResource(R.drawable.img_eye_close)
                showAndHideNewPassword = false
                findViewById<EditText>(R.id.new_password_et).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            findViewById<EditText>(R.id.new_password_et).setSelection(findViewById<EditText>(R.id.new_password_et).text.length)
        }

        // Same toggle pattern again, for the confirmation field.
        findViewById<ImageView>(R.id.show_again_new_password_btn).setOnClickListener {
            if (!showAndHideAgainNewPassword) {
                findViewById<ImageView>(R.id.show_again_new_password_btn).setImageResource(R.drawable.img_eye)
                showAndHideAgainNewPassword = true
                findViewById<EditText>(R.id.again_new_password_et).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.show_again_new_password_btn).setImageResource(R.drawable.img_eye_close)
                showAndHideAgainNewPassword = false
                findViewById<EditText>(R.id.again_new_password_et).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            findViewById<EditText>(R.id.again_new_password_et).setSelection(findViewById<EditText>(R.id.again_new_password_et).text.length)
        }

        // 确认按钮点击事件
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Trimming means input made only of spaces counts as empty, and " abc123 " is checked
            // and sent as "abc123".
            val oldPassword = findViewById<EditText>(R.id.old_password_et).text.toString().trim()
            val newPassword = findViewById<EditText>(R.id.new_password_et).text.toString().trim()
            val againPassword = findViewById<EditText>(R.id.again_new_password_et).text.toString().trim()
            // Checks run in a fixed order: empty old, empty new, empty repeat, then format, then
            // match. Only the first failure shows its toast and ends the handler, so the request
            // is sent only when every check passes.
            if (TextUtils.isEmpty(oldPassword)) {
                Kit.showErrorToast(R.string.personal_center_my_profile_update_pwd)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(newPassword)) {
                Kit.showErrorToast(R.string.personal_center_my_profile_update_npwd)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(againPassword)) {
                Kit.showErrorToast(R.string.personal_center_my_profile_update_npwd_again)
                return@setOnClickListener
            }
            // Format is tested before the two entries are compared, so an invalid new password
            // reports a format error even when the repeat differs.
            if(!isPassword(newPassword)) {
                Kit.showErrorToast(R.string.log_in_register_not_number_all)
                return@setOnClickListener
            }
            if (newPassword != againPassword) {
                Kit.showErrorToast(R.string.personal_center_my_profile_pwd_not_consistent)
                return@setOnClickListener
            }
            // No result is returned here; success or error is handled by the modifyPasswordResult
            // observer.
            personalViewModel.modifyPassword(oldPassword, newPassword)
        }
    }

    /**
     * 判断密码格式：6-20位字母或数字，不能全为字母也不能全为数字
     */
    fun isPassword(str: String): Boolean{
        // 密码6-20位，不能全为字母也不能全为数字
        val pattern = Regex("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$")
        // For example, "abc123" passes, "123456" fails as all digits, "abcdef" fails as all
        // letters, "ab12" is too short, and "abc_123" fails because "_" is outside the allowed
        // set.
        return pattern.matches(str)
    }

    /**
     * 展示修改密码成功弹窗
     */
    private fun showModifySuccessDialog() {
        // The dialog's confirm button calls logOut with this activity; its close callback does
        // nothing, so the user stays on this screen.
        val dialog = RegisterSuccessDialog(this)
        dialog.setOnConfirmListener(object :
            RegisterSuccessDialog.OnConfirmListener {
            override fun onConfirm() {
                // 退出登入
                AccountManagement.logOut(this@ModifyPasswordActivity)
            }

            override fun onClose() {

            }
        })
        dialog.isShowLogoImg(false)
        dialog.setContentTv(getString(R.string.personal_center_my_profile_modify_pwd_success))
        dialog.setBtnTv(getString(R.string.personal_center_my_profile_login_again))
        dialog.show()
    }

    override fun initSubscribe() {
        // 观察修改密码的结果
        personalViewModel.modifyPasswordResult.observe(this) {
            // A null value is ignored, so nothing is shown for it.
            if (it == null) {
                return@observe
            }
            // error and success are checked separately; a result with both set would show both
            // toasts.
            it.error?.apply {
                Kit.showErrorToast(this)
            }
            // The success toast comes first, followed by the dialog that offers to log in again.
            it.success?.apply {
                Kit.showSuccessToast(R.string.personal_center_my_profile_successfully_modified)
                showModifySuccessDialog()
            }
        }
    }

    companion object {
        private const val TAG = "ModifyPasswordActivity"
        /**
         * Plain launch with no extras; the screen needs no input to start.
         */
        fun start(context: Context){
            val intent = Intent(context, ModifyPasswordActivity::class.java)
            context.startActivity(intent)
        }
    }
}
