/*
 * Login entry screen offering one-click login, registration and a language picker. initData writes
 * the "is_first" key that WelcomeActivity checks, then labels the current language. The language
 * row opens a popup over the titles array. initLanguage turns the chosen position into a language
 * code, stores it and shows its name, and the code is then passed to
 * AccountManagement.switchLanguage. getIndexLanguage and initLanguage share one code-to-position
 * table, which must match the order of the titles array and of PublicUtils.getLanguageArray().
 */
package com.obmerix.commonui.login

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.obmerix.commonui.R
import com.obmerix.commonui.network.AccountManagement
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.utils.DialogUtils
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils

class LoginSelectActivity : BaseActivity() {
    override fun setLayoutViewId(): Int {
        return R.layout.activity_login_select
    }

    override fun initView() {
        PublicUtils.setStatusBarView(this, findViewById(R.id.login_select_status_bar))
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
    }

    override fun initData() {
        // Writing a non-empty "is_first" value makes WelcomeActivity skip its agreement dialog on
        // later reads of the same key.
        SpUtils.putNotSp("is_first", "1")
        initLanguage(PublicUtils.getCurrentLanguage())
    }

    override fun initListener() {

        findViewById<Button>(R.id.one_click).setOnClickListener {
            LoginActivity.start(this)
            finish()
        }

        // LoginActivity is started first so it sits under RegisterActivity; once this screen
        // finishes, leaving registration returns to login.
        findViewById<Button>(R.id.btn_register).setOnClickListener {
            LoginActivity.start(this)
            RegisterActivity.start(this)
            finish()
        }

        findViewById<LinearLayout>(R.id.layout_language).setOnClickListener {
            // The popup position indexes both the titles array and PublicUtils.getLanguageArray(),
            // so the two lists must stay aligned; selectIndex preselects the current language.
            DialogUtils.showSelectWindow(this, findViewById<LinearLayout>(R.id.layout_language), resources?.getStringArray(R.array.personal_center_language_switch_language_title_array1)!!.toList(), selectIndex = getIndexLanguage()) { value, position ->
                initLanguage(PublicUtils.getLanguageArray()[position])
                AccountManagement.switchLanguage(this, 1)
            }
        }
    }

    /**
     * 根据当前语言获取语言在数组中位置
     */
    private fun getIndexLanguage(): Int {
        // Any code not listed falls back to 1, the English entry, so for example "ru" highlights
        // English.
        return when (PublicUtils.getCurrentLanguage()) {
            "zh" -> 0 // 简体中文
            "en" -> 1 // English
            "fr" -> 2 // Français
            "ja" -> 3 // 日語
            "ko" -> 4 // 한국어
            "pt" -> 5 // Português
            "it" -> 6 // Italiano
            "es" -> 7 // Español
            "de" -> 8 // Deutsch
            else -> 1
        }
    }

    internal fun initLanguage(language: String) {
        // If a lookup throws, such as an array shorter than nine entries, the error is printed and
        // the "language" key is left as it was, since that write comes last.
        try {
            val languageArray = resources?.getStringArray(R.array.personal_center_language_switch_language_title_array1)
            val languageName =
                    when (language) {
                        "zh" -> languageArray!![0] // 简体中文
                        "en" -> languageArray!![1] // English
                        "fr" -> languageArray!![2] // Français
                        "ja" -> languageArray!![3] // 日語
                        "ko" -> languageArray!![4] // 한국어
                        "pt" -> languageArray!![5] // Português
                        "it" -> languageArray!![6] // Italiano
                        "es" -> languageArray!![7] // Español
                        "de" -> languageArray!![8] // Deutsch
                        else -> languageArray!![1]
                    }
            findViewById<TextView>(R.id.tv_language).text = languageName
            SpUtils.putNotSp("language", language)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    companion object {
        private const val TAG = "LoginSelectActivity"
        fun start(context: Context) {
            val starter = Intent(context, LoginSelectActivity::class.java)
            context.startActivity(starter)
        }
    }
}
