/*
 * Binds each DetailBean row of the fault detail screens to the adapter_fault_detail layout,
 * putting its title in tv_title and its content in tv_detail.
 */
package com.obmerix.commonui.set

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.bean.DetailBean

class FaultDetailAdapter : BaseQuickAdapter<DetailBean, BaseViewHolder>(R.layout.adapter_fault_detail){
    override fun convert(holder: BaseViewHolder, item: DetailBean) {
        holder.apply{
            setText(R.id.tv_title, item.title)
            setText(R.id.tv_detail, item.content)
        }
    }
}
