/*
 * Lets the user pick one BrandBean from a list and confirm it. curSelect alone decides the
 * highlighted row: setArrayBean and changeArrayBean derive it from the beans' isChecked flags, row
 * taps move it, and the adapter reads it when binding rows. Confirm writes the choice back into
 * isChecked on the same list the caller passed in, then notifies the listener and dismisses. The
 * close icon calls onClose instead.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obmerix.commonutils.R
import com.obmerix.commonutils.network.bean.BrandBean

class TextListDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    private var listener: OnConfirmListener? = null
    private var titleTv: String? = null
    private var arrayBean = ArrayList<BrandBean>()
    private var selectedData: BrandBean? = null
    private lateinit var adapter:TextAdapter
    /**
     * Index of the highlighted row; it defaults to 0, so the first item shows as selected when no
     * bean is checked.
     */
    var curSelect: Int =0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_text_list)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    private fun initData() {
        findViewById<RecyclerView>(R.id.text_list).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.text_list).isNestedScrollingEnabled = false
        adapter = TextAdapter()
        findViewById<RecyclerView>(R.id.text_list).adapter = adapter
        for (i in arrayBean.indices) {
            adapter.addData(arrayBean[i])
        }
        adapter.setOnItemClickListener { _, _, position ->
            curSelect = position
            // Rebinds every row so that the old checkmark is hidden and the new one is shown.
            adapter.notifyDataSetChanged()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            listener?.onClose()
            dismiss()
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            val select = arrayBean[curSelect]
            if (select!=null){
                // Clearing every flag before setting the chosen one leaves a single checked bean,
                // which a later setArrayBean will find.
                for (item in arrayBean) {
                    item.isChecked=false
                }
                select.isChecked=true
                listener?.onConfirm(select)
            }
            dismiss()
        }
        titleTv?.let {
            findViewById<TextView>(R.id.title_tv).text = it
        }
    }

    interface OnConfirmListener {
        fun onClose()
        fun onConfirm(data: BrandBean)
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    fun setTitle(title: String) {
        this.titleTv = title
    }

    fun setArrayBean(array: ArrayList<BrandBean>) {
        this.arrayBean = array
        // The loop does not stop at the first match, so the last checked bean wins. With flags
        // [false, true, true], curSelect becomes 2; with none checked, it keeps its previous
        // value.
        for (i in arrayBean.indices) {
            if (arrayBean[i].isChecked){
                curSelect = i
            }
        }
    }

    /**
     * Call this only after onCreate, because the adapter is created there. Unlike setArrayBean, it
     * resets curSelect to 0 first.
     */
    fun changeArrayBean(array: ArrayList<BrandBean>) {
        this.arrayBean = array
        adapter.data.clear()
        curSelect = 0
        for (i in arrayBean.indices) {
            adapter.addData(arrayBean[i])
            if (arrayBean[i].isChecked){
                curSelect = i
            }
        }
    }

    inner class TextAdapter : BaseQuickAdapter<BrandBean, BaseViewHolder>(R.layout.adapter_text) {
        override fun convert(holder: BaseViewHolder, item: BrandBean) {
            var content = item.data
            // A non-blank unit is appended directly; for example, data "12" and unit "kg" display
            // as "12kg".
            if (item.unit.isNotBlank()) content = content + item.unit
            holder.setText(R.id.tv_content, content)
            if (curSelect == holder.position) {
                holder.setVisible(R.id.iv_checked, true)
            } else {
                holder.setGone(R.id.iv_checked, true)
            }
        }
    }
}
