/*
 * Shows a help center as a vertical list of six fixed entries and opens a web page for whichever
 * entry is tapped. initData creates the adapter and fills its rows. initListener then attaches the
 * tap handler to that same lateinit adapter, so it only works once initData has run. A tap's
 * position is turned into a page key and a title, and both are passed to WebActivity.start. The
 * row order in initData and the two position tables in initListener must stay in step.
 */
package com.obmerix.commonui.home

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.network.bean.MenuBean
import com.obmerix.commonutils.view.WebActivity

class HelpActivity : BaseActivity() {

    /**
     * Assigned only in initData, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: MenuAdapter

    override fun setLayoutViewId(): Int {
        return R.layout.activity_recycleview
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.front_page_help_center_lf_helper)
    }

    override fun initData() {
        findViewById<RecyclerView>(R.id.main_rv).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = MenuAdapter()
        findViewById<RecyclerView>(R.id.main_rv).adapter = adapter
        
        // Rows go in at positions 0 to 5 in this order. A tap at position n uses the nth key and
        // title in initListener, so adding or reordering a row here needs the same change there.
        adapter.apply { 
            //添加标题
            addData(MenuBean(-1, getString(R.string.log_in_lf_helper_tk)))
            addData(MenuBean(-1, getString(R.string.front_page_help_center_help_bx_model)))
            addData(MenuBean(-1, getString(R.string.front_page_help_center_lf_helper_bx)))
            addData(MenuBean(-1, getString(R.string.front_page_help_center_lf_helper_by)))
            addData(MenuBean(-1, getString(R.string.front_page_help_center_lf_helper_zd)))
            addData(MenuBean(-1, getString(R.string.front_page_help_center_lf_helper_sm)))
        }
    }

    override fun initListener() {
        adapter.setOnItemClickListener { _, _, position ->
            val type = when(position){
                0 -> "Terms_of_use"
                1 -> "The_repair"
                2 -> "The_fault_inspection"
                3 -> "maintenance"
                4 -> "Installation_instructions"
                5 -> "Binding_instructions"
                else -> ""
            }
            // The titles repeat the strings used for the rows, so the web screen's heading matches
            // the tapped row's text.
            val title = when(position){
                0 -> getString(R.string.log_in_lf_helper_tk)
                1 -> getString(R.string.front_page_help_center_help_bx_model)
                2 -> getString(R.string.front_page_help_center_lf_helper_bx)
                3 -> getString(R.string.front_page_help_center_lf_helper_by)
                4 -> getString(R.string.front_page_help_center_lf_helper_zd)
                5 -> getString(R.string.front_page_help_center_lf_helper_sm)
                else -> ""
            }
            WebActivity.start(this, type, title, false)
        }
    }

    override fun initSubscribe() {

    }

    companion object {
        private const val TAG = "HelpActivity"

        /**
         * The intent carries no extras, because the list content is fixed in initData.
         */
        fun start(context: Context) {
            val activityIntent = Intent(context, HelpActivity::class.java)
            context.startActivity(activityIntent)
        }
    }
}
