/*
 * Binds each `ErrorCodeBean` to a row and provides the load-more support that `FaultListActivity`
 * drives through `loadMoreModule`.
 */
package com.obmerix.commonui.set

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.bean.ErrorCodeBean
import com.obmerix.commonutils.utils.CalendarUtils
import com.obmerix.commonutils.utils.PublicUtils

class FaultListAdapter :
    BaseQuickAdapter<ErrorCodeBean, BaseViewHolder>(R.layout.adapter_fault_list),
    LoadMoreModule {
    /**
     * The code is shown without "0x", so "0x1A" becomes "1A". The detail text is `zh` when the
     * current language is "zh` and `en` otherwise. `addDate` is formatted with the given pattern.
     */
    override fun convert(holder: BaseViewHolder, item: ErrorCodeBean) {
        holder.setText(R.id.tv_device_name, item.lockName)
            .setText(R.id.tv_code, item.code.replace("0x", ""))
            .setText(
                R.id.tv_fault_detail,
                if (PublicUtils.getCurrentLanguage() == "zh")
                    item.zh
                else
                    item.en
            )
            .setText(
                R.id.tv_date, CalendarUtils.s2Date(
                    item.addDate,
                    "yyyy-MM-dd HH:mm:ss"
                )
            )
    }
}
