/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each page's key object is the View itself,
 * so pages are matched by equality with that view.
 */
package com.obmerix.commonutils.base

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import java.util.ArrayList

class PageAdapter(
    var views: ArrayList<View>
) : PagerAdapter() {
    override fun isViewFromObject(
        view: View,
        `object`: Any
    ): Boolean {
        return view == `object`
    }

    override fun destroyItem(
        container: ViewGroup,
        position: Int,
        `object`: Any
    ) {
        // With one view, index 0 is used whatever the position; positions beyond the current list
        // size are not removed.
        if (views.size > 1) {
            if (position < views.size) {
                (container as ViewPager).removeView(views[position])
            }
        } else {
            (container as ViewPager).removeView(views[0])
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        if (views.size > 1) {
            (container as ViewPager).addView(views[position])
            return views[position]
        } else {
            (container as ViewPager).addView(views[0])
            return views[0]
        }
    }

    override fun getCount(): Int {
        return views.size
    }

}
