/*
 * Gives a ViewPager one NoticeFragment per notice, and with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
 * only the visible page is resumed.
 */
package com.obmerix.commonutils.dialog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.obmerix.commonutils.network.bean.InfosBean

/**
 * 最新资讯
 */
class NoticePagerAdapter(fm: FragmentManager, var infoBeanList1: ArrayList<InfosBean>) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * The count is fixed when the adapter is built, so later changes to infoBeanList1 do not
     * change getCount; a new list needs a new adapter.
     */
    private val NUM_PAGES= infoBeanList1.size

    override fun getItem(position: Int): Fragment = NoticeFragment.newInstance(infoBeanList1[position])

    override fun getCount() = NUM_PAGES

}
