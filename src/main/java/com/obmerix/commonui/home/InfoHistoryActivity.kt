/*
 * Lists past announcements fetched through PersonalViewModel and opens a tapped item's news link
 * in WebActivity. initView builds the list and its adapter, and initData asks the view model for
 * announcements in the current language. initSubscribe observes the result and hands a non-empty
 * success list to the adapter. Because adapter is nullable and dereferenced with !!, initView must
 * run before initListener is called and before any result is delivered.
 */
package com.obmerix.commonui.home

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.personal.viewmodel.PersonalViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.view.WebActivity

class InfoHistoryActivity : BaseActivity() {

    /**
     * Created lazily on first access, in initData or initSubscribe, through ViewModelFactory so
     * both use the same instance.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        val factory = ViewModelFactory(this)
        ViewModelProvider(this, factory)[PersonalViewModel::class.java]
    }

    private var adapter: InfoHistoryAdapter? = null

    override fun setLayoutViewId(): Int {
        return R.layout.activity_info_history
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, false)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.transmission_settings_historical_announcements)

        findViewById<RecyclerView>(R.id.activity_info_history_re).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = InfoHistoryAdapter(this as AppCompatActivity)
        findViewById<RecyclerView>(R.id.activity_info_history_re).adapter = adapter
    }

    override fun initData() {
        // The answer comes back through getAnnouncementsResult, which initSubscribe observes.
        personalViewModel.getAnnouncements(PublicUtils.getCurrentLanguage(), false)
    }

    override fun initListener() {
        adapter!!.setOnItemClickListener { _, _, position ->
            val result = adapter!!.getItem(position)
            WebActivity.start(this, "", getString(com.obmerix.commonutils.R.string.public_module_latest_news), wholeUrl = result.newsLink)
        }
    }

    override fun initSubscribe() {
        personalViewModel.getAnnouncementsResult.observe(this){
            // A null emission is ignored and leaves the list unchanged.
            it ?: return@observe
            // 结果不为空的时候
            val success = it.success
            // A null or empty success list does not clear the rows already shown. Only a list with
            // at least one item replaces them.
            if (success!=null && success.size>0){
                adapter!!.setList(success)
            }
            val error = it.error
            if (error!=null){
            }
        }
    }

    companion object {
        fun start(context: Context) {
            val activityIntent = Intent(context, InfoHistoryActivity::class.java)
            context.startActivity(activityIntent)
        }
    }
}
