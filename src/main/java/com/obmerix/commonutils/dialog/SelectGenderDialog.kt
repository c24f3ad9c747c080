/*
 * Single-choice list dialog. The caller passes items, an optional preselected index, a title and a
 * listener before show, and onCreate builds the RecyclerView and applies them once. Tapping a row
 * records its index and item and redraws the check marks. Confirm stays disabled until a selection
 * exists, then reports the item with its index and dismisses.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager

import com.obmerix.commonutils.R
import com.obmerix.commonutils.network.LanguageAdapter
import com.obmerix.commonutils.network.bean.LanguageBean
import kotlinx.android.synthetic.main.dialog_select_gender.*

class SelectGenderDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {

    private var listener: OnConfirmListener? = null
    private var list: List<LanguageBean>? = null
    private var selectedPosition: Int? = null
    private var selectedItem: LanguageBean? = null
    private var titleTvStr: String? = null
    private lateinit var adapter: LanguageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_gender)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        rv_data.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv_data.isNestedScrollingEnabled = false
        adapter = LanguageAdapter()
        rv_data.adapter = adapter
        // Enabled only by selectItem, which runs after a preset index or a tap.
        confirm_btn.isEnabled = false
    }

    private fun initData() {
        list?.let {
            adapter.setList(it)
            // A preset index is applied only when a list was set, and it must lie inside that list
            // for getItem.
            selectedPosition?.let { position ->
                selectedItem = adapter.getItem(position)
                selectItem()
            }
        }
        titleTvStr?.let {
            title_tv.text = it
        }
    }

    private fun initListener() {
        //关闭
        cancel_btn.setOnClickListener {
            dismiss()
        }

        iv_close.setOnClickListener {
            dismiss()
        }

        //确认
        confirm_btn.setOnClickListener {
            // Both are set together by a tap or a preset index, so confirm reports only after one
            // of those.
            if (selectedPosition != null) {
                if (selectedItem != null) {
                    listener?.onConfirm(selectedItem!!, selectedPosition!!)
                    dismiss()
                }
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            selectedPosition = position
            selectedItem = item
            selectItem()
        }
    }

    private fun selectItem() {
        confirm_btn.isEnabled = true
        // Only the row at the selected index is checked: with 4 rows and index 2 the flags become
        // false, false, true, false, and the full refresh redraws every row.
        for (i in 0 until adapter.data.size) {
            adapter.data[i].isCheck = (selectedPosition != null && i == selectedPosition)
        }
        adapter.notifyDataSetChanged()
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    fun setTitleStr(title: String?) {
        titleTvStr = title
    }

    // Stored only; it takes effect in initData, so it must be set before the first show.
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    fun setDataList(list: List<LanguageBean>) {
        this.list = list
    }

    interface OnConfirmListener {
        fun onConfirm(data: LanguageBean, index: Int)
    }
}
