/*
 * Shows a row of tabs above a ViewPager of setting pages and keeps the two in step. initView
 * builds the tab titles, the page list and both adapters, and it must run before initData, which
 * reads the lateinit tabArrays and fills the tab adapter. A tab click moves the pager. The pager's
 * onPageSelected then calls checkTab, so the tab highlight always follows the page that is
 * actually shown.
 */
package com.obmerix.commonui.set

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.network.bean.TabFreeSetBean

/**
 * 手动自由变速模式
 */
class FreeSettingActivity : BaseActivity() {
    /**
     * Single source for the pager's pages and the tab grid's column count; it holds one page now.
     */
    private val fragments: java.util.ArrayList<Fragment> = java.util.ArrayList()
    private lateinit var tabArrays: Array<String>
    private var adapter:TabFreeSettingAdapter?=null
    override fun setLayoutViewId(): Int {
        return R.layout.activity_free_setting
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.transmission_settings_variable_speed_mode_lf_freel_set)
        tabArrays = arrayOf(
            getString(R.string.transmission_settings_variable_speed_mode_ox_zb_title)
        )
        fragments.add(FreeSettingFragment(1))
        // The span count equals the page count, so every tab sits in one row; with one page there
        // is one column.
        findViewById<RecyclerView>(R.id.rv_tab).layoutManager =
            GridLayoutManager(this, fragments.size, GridLayoutManager.VERTICAL, false)
        adapter = TabFreeSettingAdapter()
        findViewById<RecyclerView>(R.id.rv_tab).adapter =adapter
        val ftm = supportFragmentManager
        // With this behavior only the visible page reaches the resumed state, and the others stop
        // at started.
        val viewPagerAdapter: FragmentPagerAdapter = object : FragmentPagerAdapter(
            ftm,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        findViewById<ViewPager>(R.id.dialog_new_information_viewpager).adapter = viewPagerAdapter
        // size - 1 keeps every page alive. With one page this gives 0, and ViewPager raises any
        // value below 1 to 1.
        findViewById<ViewPager>(R.id.dialog_new_information_viewpager).offscreenPageLimit = fragments.size - 1
        findViewById<ViewPager>(R.id.dialog_new_information_viewpager).currentItem = 0
    }

    override fun initData() {
        //初始化TabAdapter数据
        val list=java.util.ArrayList<TabFreeSetBean>()
        // select is 0 for the highlighted tab and 1 for the others, and the first tab starts
        // highlighted to match currentItem 0.
        for (i in tabArrays.indices){
            val tabBean=TabFreeSetBean()
            tabBean.title=tabArrays[i]
            if(i==0){
                tabBean.select=0
            }else {
                tabBean.select=1
            }
            list.add(tabBean)
        }
        adapter?.setList(list)
    }

    override fun initListener() {
            // Only the pager is moved here. The highlight changes when onPageSelected fires, and
            // that does not happen for a click on the tab already shown.
            adapter?.setOnItemClickListener { adapter, view, position ->
                findViewById<RecyclerView>(R.id.rv_tab).scrollToPosition(position)
                findViewById<ViewPager>(R.id.dialog_new_information_viewpager).currentItem=position
            }
        findViewById<ViewPager>(R.id.dialog_new_information_viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                checkTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
    companion object {
        private const val TAG = "FreeSettingActivity"

        /**
         * Launches the activity with no extras, because everything it shows is built in initView.
         */
        fun start(context: Context) {
            val intent = Intent(context, FreeSettingActivity::class.java)
            context.startActivity(intent)
        }

    }

    /**
     * 检查选中的tab角标
     */
    private fun checkTab(position: Int) {
        // Needs initData to have filled the adapter; the adapter is created in initView, and the
        // !! fails if that has not happened. Exactly the entry at position gets 0.
        for (i in 0 until adapter!!.data.size){
            if (i==position){
                adapter!!.data[i].select=0
            }else{
                adapter!!.data[i].select=1
            }
        }
        findViewById<RecyclerView>(R.id.rv_tab).scrollToPosition(position)
        // Redraws every tab, since two entries (the old and the new selection) may have changed.
        adapter?.notifyDataSetChanged()
    }
    override fun initSubscribe() {

    }
}
