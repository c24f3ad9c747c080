/*
 * Edits the user's nickname: the caller passes the current nickname as the "nickname" intent
 * extra, and it fills the text field. Save trims the input and rejects it if empty; otherwise it
 * sends the nickname to PersonalViewModel.modifyUserInfo. The modifyUserInfoResult observer shows
 * the outcome, and on success it closes the screen.
 */
package com.obmerix.commonui.personal

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.personal.viewmodel.PersonalViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.utils.Kit

class NicknameActivity : BaseActivity() {
    private var nickname: String = ""
    private val personalViewModel by lazy { ViewModelProvider(
        this,
        ViewModelFactory(this)
    ).get(PersonalViewModel::class.java) }
    override fun setLayoutViewId() = R.layout.activity_nickname

    override fun init() {
        // A missing extra leaves nickname as "", so the field starts blank.
        intent.getStringExtra("nickname").apply {
            if (this != null) nickname = this
        }
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.personal_center_my_profile_zl_set_nickname)
    }

    override fun initData() {
        findViewById<EditText>(R.id.nickname_et).setText(nickname)
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            val nick = findViewById<EditText>(R.id.nickname_et).text.toString().trim()
            if (TextUtils.isEmpty(nick)) {
                Kit.showErrorToast(R.string.personal_center_my_profile_zl_set_nickname)
                return@setOnClickListener
            }
            // Only the first argument carries the new nickname; the other six arguments are passed
            // as empty strings.
            personalViewModel.modifyUserInfo(nick, "", "", "", "", "", "")
        }
    }

    override fun initSubscribe() {
        // Null results are ignored; an error toasts and leaves the screen open for another try,
        // while success toasts and finishes.
        personalViewModel.modifyUserInfoResult.observe(this) {
            if (it == null) {
                return@observe
            }
            it.error?.apply {
                Kit.showErrorToast(this)
            }
            it.success?.apply {
                Kit.showSuccessToast(R.string.personal_center_my_profile_successfully_modified)
                finish()
            }
        }
    }

    companion object {
        private const val TAG = "NicknameActivity"
        /**
         * Takes an Activity because startActivityForResult is called on it; requestCode is passed
         * through unchanged.
         */
        fun start(context: Activity, nickname: String, requestCode: Int){
            val intent = Intent(context, NicknameActivity::class.java)
            intent.putExtra("nickname", nickname)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
