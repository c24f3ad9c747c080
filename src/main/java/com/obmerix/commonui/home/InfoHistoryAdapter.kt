/*
 * Binds one announcement per row by setting its title and a creation time formatted as "yyyy-MM-dd
 * HH:mm" through CalendarUtils.s2Date.
 */
package com.obmerix.commonui.home

import androidx.appcompat.app.AppCompatActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.bean.InfosBean
import com.obmerix.commonutils.utils.CalendarUtils

class InfoHistoryAdapter(
    activity: AppCompatActivity,
) : BaseQuickAdapter<InfosBean, BaseViewHolder>(R.layout.adapter_info_history) {

    override fun convert(holder: BaseViewHolder, item: InfosBean) {
        holder.setText(R.id.adapter_info_history_title, item.newsTitle)

        item.createTime?.let {
            // createTime is converted with toInt before formatting, so its value must be
            // convertible to an Int.
            val date = CalendarUtils.s2Date(it.toInt(), "yyyy-MM-dd HH:mm")
            holder.setText(R.id.adapter_info_history_time, date)
        }
    }

}
