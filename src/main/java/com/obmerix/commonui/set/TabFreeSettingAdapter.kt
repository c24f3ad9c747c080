/*
 * Binds each TabFreeSetBean's title to tab_tv in adapter_free_set_tab rows, showing an empty
 * string when the title is null. LoadMoreModule adds the library's load-more support to this list.
 */
package com.obmerix.commonui.set

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.bean.TabFreeSetBean

class TabFreeSettingAdapter : BaseQuickAdapter<TabFreeSetBean, BaseViewHolder>(R.layout.adapter_free_set_tab), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: TabFreeSetBean) {
        holder.setText(R.id.tab_tv,item.title?:"")
        holder.getView<TextView>(R.id.tab_tv)
    }

}
