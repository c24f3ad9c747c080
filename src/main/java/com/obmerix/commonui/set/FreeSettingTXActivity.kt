/*
 * Shows the free-shift settings screen for the device saved under "current_device", as a tab strip
 * above a pager. initView parses that saved JSON and picks, by gears type, the tab title and the
 * single settings fragment. initData and initListener rely on the titles and adapter that initView
 * sets up. A tab tap moves the pager, and the pager's page-selected callback updates the tab
 * highlight through checkTab.
 */
package com.obmerix.commonui.set

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.TabFreeSetBean
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.SpUtils
import kotlinx.android.synthetic.main.activity_free_setting_tx.*

class FreeSettingTXActivity : BaseActivity() {
    // Null until initView creates it, so the initData and initListener calls on it do nothing
    // before that.
    private var adapter: TabFreeSettingAdapter? = null
    // Holds at most one fragment and stays empty when no device is saved.
    private val fragments = ArrayList<Fragment>()
    var deviceBean:DeviceBean?=null
    // Stays empty when no device is saved or its gears type is none of the three handled here.
    private var tabArrays: Array<String> = arrayOf()
    companion object {
        private const val TAG = "FreeSettingActivity"
        // Passes no extras, because the screen reads its device from the saved "current_device"
        // string instead.
        fun start(context: Context) {
            val intent = Intent(context, FreeSettingTXActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId() = R.layout.activity_free_setting_tx

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.transmission_settings_variable_speed_mode_lf_freel_set)
        val s = SpUtils.getStringNotSp("current_device")
        if (!TextUtils.isEmpty(s)){
            deviceBean = Gson().fromJson(s, DeviceBean::class.java)
            deviceBean?.let {
                when (DeviceUtil.checkGearsType(it.typeKey)) {
                    TypeVo.GearsType.RoadBIke -> {
                        tabArrays = arrayOf(getString(R.string.transmission_settings_variable_speed_mode_tx_manual_transformer))
                    }
                    TypeVo.GearsType.RtoMBike -> {
                        // Reuses the TX title and swaps every literal "TX" in the translated text
                        // for "GeX".
                        tabArrays = arrayOf(getString(R.string.transmission_settings_variable_speed_mode_tx_manual_transformer).replace("TX","GeX"))
                    }
                    TypeVo.GearsType.OXTwoBike -> {
                        tabArrays = arrayOf(getString(R.string.transmission_settings_variable_speed_mode_ox_zb_title))
                    }
                    else->{

                    }
                }
            }
        }



        // This choice is broader than the title choice above, so an unhandled gears type still
        // gets a TX fragment but no tab title.
        deviceBean?.let {
            when (DeviceUtil.checkGearsType(it.typeKey)) {
                TypeVo.GearsType.OXTwoBike -> {
                    fragments.add(FreeSettingOXTwoFragment(2))
                }
                else->{
                    fragments.add(FreeSettingTXFragment(2))
                }
            }
        }



        // The span count equals the fragment count and is floored at 1, so the layout manager
        // never gets a span count of zero when no device is saved.
        rv_tab.setLayoutManager(GridLayoutManager(this, fragments.size.coerceAtLeast(1), GridLayoutManager.VERTICAL, false))
        adapter = TabFreeSettingAdapter()
        rv_tab.setAdapter(adapter)
        // With this behavior, only the page on screen reaches the resumed state.
        dialog_new_information_viewpager.setAdapter(object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        })
        // A value below 1, such as 0 for one fragment, is raised to ViewPager's default of 1.
        dialog_new_information_viewpager.setOffscreenPageLimit(fragments.size-1)
        dialog_new_information_viewpager.setCurrentItem(0)
    }

    override fun initData() {
        val list = ArrayList<TabFreeSetBean>()
        // tabArrays stays empty unless initView assigned titles for the current device.
        for (i in tabArrays.indices) {
            val freeSetBean = TabFreeSetBean()
            freeSetBean.title = (tabArrays[i])
            // 0 marks the selected tab, 1 an unselected one
            if (i == 0) {
                freeSetBean.select = (0)
            } else {
                freeSetBean.select = (1)
            }
            list.add(freeSetBean)
        }
        adapter?.setList(list)
    }

    override fun initListener() {
        // Moving the pager fires onPageSelected, which updates the tab highlight through checkTab.
        adapter?.setOnItemClickListener { adapter, view, position ->
            rv_tab.scrollToPosition(position)
            dialog_new_information_viewpager.setCurrentItem(position)
        }
        dialog_new_information_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                checkTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun initSubscribe() {}
    // Sets select to 0 for the tab at position and 1 for all others, then redraws the whole list.
    // For example, position 1 of three tabs gives 1, 0, 1.
    private fun checkTab(position: Int) {
        val intValue: Int = adapter?.data?.size!!
        for (i in 0 until intValue) {
            if (i == position) {
                adapter!!.data[i].select = 0
            } else {
                adapter!!.data[i].select = 1
            }
        }
        rv_tab.scrollToPosition(position);
        adapter?.notifyDataSetChanged()
    }
}
