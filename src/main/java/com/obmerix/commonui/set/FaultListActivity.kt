/*
 * Shows a paged list of fault records for the lock id passed in the starting intent, and opens a
 * detail screen when a row is tapped. `start` stores the id as the "lockId" extra and `init` reads
 * it back. `initData` resets to page 1, builds the adapter and asks the view model for that page.
 * Load-more increments `pageNo` and requests again. The observer appends each result to `list`,
 * undoes the page step on error and switches between the list and the empty-state text.
 */
package com.obmerix.commonui.set

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.home.viewmodel.DeviceViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.network.bean.ErrorCodeBean
import com.obmerix.commonutils.utils.Kit

class FaultListActivity : BaseActivity() {

    companion object {
        private const val TAG = "FaultListActivity"
        fun start(context: Context, lockId: String) {
            val starter = Intent(context, FaultListActivity::class.java)
            starter.putExtra("lockId", lockId)
            context.startActivity(starter)
        }
    }

    private val deviceViewModel: DeviceViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(DeviceViewModel::class.java)
    }
    private var adapter: FaultListAdapter? = null
    private val list = ArrayList<ErrorCodeBean>()
    /**
     * This becomes null if the intent has no "lockId" extra; `requestData` then sends no request.
     */
    private var lockId: String? = ""
    /**
     * The 1-based page that was last requested. Load-more raises it before the request, and an
     * error lowers it again.
     */
    private var pageNo = 1
    override fun setLayoutViewId(): Int = R.layout.activity_fault_list

    override fun init() {
        lockId = intent.getStringExtra("lockId")
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text =
            getString(R.string.transmission_settings_fault_list_gz_list_title)
    }

    override fun initData() {
        pageNo = 1
        findViewById<RecyclerView>(R.id.rv_fault_list).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = FaultListAdapter()
        findViewById<RecyclerView>(R.id.rv_fault_list).adapter = adapter
        requestData()
    }

    private fun requestData() {
        lockId?.let { deviceViewModel.getFaultList(it, pageNo) }
    }

    override fun initListener() {
        // Both listeners go through the nullable `adapter`, so they attach only if `initData` has
        // already created it.
        adapter?.loadMoreModule?.setOnLoadMoreListener {
            pageNo++
            requestData()
        }
        adapter?.setOnItemClickListener { _, _, position ->
            val item = adapter?.getItem(position)
            item?.let {
                FaultDetailActivity.start(

                    this, item.id.toString()

                )
            }
        }
    }

    override fun initSubscribe() {
        deviceViewModel.getFaultListResult.observe(this) {
            if (it == null) {
                return@observe
            }
            // On an error code, a toast is shown and load-more is marked failed. Example: an error
            // while on page 3 puts `pageNo` back to 2, so the next load-more asks for page 3
            // again. Page 1 is never lowered.
            it.error?.toInt()?.let { it1 ->
                Kit.showErrorToast(it1)
                if (pageNo > 1) pageNo--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            // A non-empty page is added to the running `list` and the whole list is set again. An
            // empty page sets the list only when nothing is loaded yet; otherwise it ends
            // load-more.
            it.success?.let { data ->
                if (data.isNotEmpty()) {
                    list.addAll(data)
                    adapter?.setList(list)
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    if (list.isEmpty()) {
                        adapter?.setList(list)
                    } else {
                        adapter?.loadMoreModule?.loadMoreEnd(false)
                    }
                }
                // This runs only on a success result. With zero items loaded, the list is hidden
                // and the "no faults" text is shown.
                if (list.size > 0) {
                    findViewById<RecyclerView>(R.id.rv_fault_list).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.fault_not).visibility = View.GONE
                } else {
                    findViewById<RecyclerView>(R.id.rv_fault_list).visibility = View.GONE
                    findViewById<TextView>(R.id.fault_not).visibility = View.VISIBLE
                }
            }


        }
    }


}
