/*
 * An activity shown as a dialog that pages through notices received as a sticky CommonEvent, one
 * NoticeFragment per notice, with a row of dots marking the current page. Only refresh supplies
 * the list: it replaces infoBeanList and rebuilds the pager and dots through initData, and a call
 * while the list is empty changes nothing. Back is ignored and outside taps do not finish, so the
 * activity closes only through its close, cancel or view buttons. The view button first opens the
 * current notice's link in WebActivity.
 */
package com.obmerix.commonutils.dialog

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.obmerix.commonutils.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.bean.InfosBean
import com.obmerix.commonutils.view.WebActivity
import org.greenrobot.eventbus.Subscribe

/**
 * 重要通知弹框
 */
class NewInformationDialog : BaseActivity() {

    /**
     * refresh replaces this list rather than changing it, and each adapter keeps the list it was
     * built with.
     */
    private var infoBeanList = ArrayList<InfosBean>()
    /**
     * Holds one indicator per notice in list order, so a page index is also an index into dots.
     */
    private val dots = ArrayList<View>()

    private var pagerAdapter: NoticePagerAdapter? = null

    companion object {
        private const val TAG = "NewInformationDialog"
        fun start(context: Context) {
            context.startActivity(Intent(context, NewInformationDialog::class.java))
        }
    }

    override fun onBackPressed() {
        //屏蔽返回
    }

    override fun setLayoutViewId(): Int = R.layout.dialog_new_information

    override fun initView() {
        setFinishOnTouchOutside(false)
        window.setBackgroundDrawableResource(R.drawable.dialog_bg)
    }

    override fun initData() {

        // An empty list leaves the current pager and dots as they are.
        if (infoBeanList.size > 0) {
            // Pages built for an earlier list are dropped so the new adapter builds its own.
            if (pagerAdapter != null) {
                val pager = findViewById<ViewPager>(R.id.dialog_new_information_viewpager)
                pager.adapter = null
                val transaction = supportFragmentManager.beginTransaction()
                for (fragment in supportFragmentManager.fragments) {
                    // FragmentPagerAdapter tags its pages "android:switcher:<viewId>:<itemId>", so
                    // this matches only the pages of this pager.
                    if (fragment.tag?.startsWith("android:switcher:${pager.id}:") == true) transaction.remove(fragment)
                }
                // The removal is committed at once, before the new adapter is set, so the new
                // adapter cannot find the old fragments under the same tags and show stale
                // notices.
                transaction.commitNowAllowingStateLoss()
            }
            pagerAdapter = NoticePagerAdapter(supportFragmentManager, infoBeanList)
            findViewById<ViewPager>(R.id.dialog_new_information_viewpager).adapter = pagerAdapter
            findViewById<ViewPager>(R.id.dialog_new_information_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Keeps the highlighted dot in step with the page the user swiped to.
                override fun onPageSelected(position: Int) {
                    setDotBackground(position)
                }

            })

            // Clears both the list and the container so the dot count equals the new notice count.
            dots.clear()
            findViewById<LinearLayout>(R.id.page_dot).removeAllViews()

            for ((index, _) in infoBeanList.withIndex()) {
                // Sizes and margins are raw pixels, not dp; each dot is 15×15 with 10 px on each
                // side.
                val layoutParams = LinearLayout.LayoutParams(15, 15)
                layoutParams.setMargins(10,0,10,0)
                dots.add(ImageView(this))
                findViewById<LinearLayout>(R.id.page_dot).addView(dots[index], layoutParams)
            }
            // Marks the first dot, which matches the first page of the new adapter.
            setDotBackground(0)

        }
    }

    /**
     * Exactly one dot gets solid_bg and the rest get hollow_bg. For example, with 3 dots and index
     * 1, dots 0 and 2 are hollow and dot 1 is solid; an index outside the range leaves all of them
     * hollow.
     */
    private fun setDotBackground(index: Int) {
        for (i in 0 until dots.size) {
            if (i == index) {
                dots[i].background = ContextCompat.getDrawable(this, R.drawable.solid_bg)
            } else {
                dots[i].background = ContextCompat.getDrawable(this, R.drawable.hollow_bg)
            }
        }
    }

    override fun initListener() {
        //点击关闭按钮
        findViewById<ImageView>(R.id.dialog_new_information_close).setOnClickListener {
            finish()
        }
        //点击取消按钮
        findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            finish()
        }
        //点击查看按钮
        findViewById<TextView>(R.id.dialog_new_information_seek).setOnClickListener {
            if (null != pagerAdapter){
                // currentItem indexes the adapter's own list, which is the one its pages were
                // built from.
                val newsLink = pagerAdapter!!.infoBeanList1[findViewById<ViewPager>(R.id.dialog_new_information_viewpager).currentItem].newsLink
                val title = getString(R.string.public_module_latest_news)
                WebActivity.start(this,"",title,false,"",newsLink)
            }
            // Finishes whether or not an adapter exists.
            finish()
        }
    }


    /**
     * Being sticky, the last posted event is still delivered to a subscriber that registers later,
     * so the list can be posted before this activity starts.
     */
    @Subscribe(sticky = true)
    fun refresh(event: CommonEvent) {
        if (event.type == CommonEvent.MAIN_TAB_NOTICE_LIST) {
            try {
                @Suppress("UNCHECKED_CAST")
                infoBeanList = event.`object` as ArrayList<InfosBean>
                initData()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


}
