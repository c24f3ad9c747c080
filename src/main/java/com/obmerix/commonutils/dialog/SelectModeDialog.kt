/*
 * Shows a list of strings in a vertical RecyclerView and reports the tapped entry and its index to
 * an OnConfirmListener, then closes. The setters only store the title, data list, listener and
 * initial position in fields. onCreate reads those fields once, so they must be set before the
 * dialog is first shown. onCreate runs initView, initData and initListener in that order because
 * the last two use the adapter that initView creates.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmerix.commonutils.R
import com.obmerix.commonutils.network.ModeAdapter

/**
 * DESC: 模式选择器
 */
class SelectModeDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    private lateinit var adapter: ModeAdapter
    private var listener: OnConfirmListener? = null
    private var titleTvStr: String? = null
    /**
     * Initial index into list; it is turned into selectedItem only when a list is also set, during
     * initData.
     */
    private var selectedPosition: Int? = null
    private var selectedItem: String? = null
    private var list: List<String>? = null
    private fun initView(){
        findViewById<RecyclerView>(R.id.rv_data).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_data).isNestedScrollingEnabled = false
        adapter = ModeAdapter()
        findViewById<RecyclerView>(R.id.rv_data).adapter=adapter
    }

    private fun initData(){
        list?.let{
            adapter.setList(it)
            selectedPosition?.let {
                selectedItem = adapter.getItem(it)
            }
        }
        titleTvStr?.let {
            findViewById<TextView>(R.id.title_tv).text=it
        }
    }
    private fun initListener(){
        findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }
        // A tap confirms at once, with no separate confirm button: the item and its position go to
        // the listener and the dialog closes.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            selectedPosition = position
            selectedItem = item
            listener?.onConfirm(item!!, selectedPosition!!)
            dismiss()
        }
    }
    interface OnConfirmListener {
         fun onConfirm(data: String,index:Int)
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }
    fun setTitleStr(title: String?) {
        this.titleTvStr = title
    }
    fun setSelectedPosition(position:Int){
        this.selectedPosition=position
    }
    fun setDataList(list:List<String>){
        this.list=list
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_mode)
        initView()
        initData()
        initListener()
    }
}
