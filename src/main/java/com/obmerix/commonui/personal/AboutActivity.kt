package com.obmerix.commonui.personal

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.view.WebActivity
import com.obmerix.map.AboutCheckFragment
import java.util.Calendar

class AboutActivity : BaseActivity()  {

    companion object {
        private const val TAG = "AboutActivity"
        fun start(context: Context) {
            val intent = Intent(context, AboutActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int = R.layout.activity_about

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.personal_center_about_mine_about)
        initCheck()
    }

    override fun initData() {
        // The version text is whatever PublicUtils.getVersionInfo returns for this argument, with
        // v prepended.
        val version = "v" + PublicUtils.getVersionInfo(this, 2)
        findViewById<TextView>(R.id.version_tv).text = version

        // 当前年份
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // The year is read at display time and substituted into the public_module_copy_str format
        // resource.
        val copyRight = String.format(getString(R.string.public_module_copy_str), year)
        findViewById<TextView>(R.id.tv_about_company).text = copyRight
    }

    override fun initSubscribe() {

    }

    override fun initListener() {
        findViewById<TextView>(R.id.activity_about_privacy).setOnClickListener {
            WebActivity.start(this, "Use_Policy", getString(R.string.log_in_privacy_policy), false)
        }
    }

    /**
     * 检测app更新
     */
    private fun initCheck() {
        // A new transaction adds the fragment each time initView runs, and commit schedules the
        // add rather than performing it immediately.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.about_check_container, AboutCheckFragment())
        transaction.commit()
    }
}
