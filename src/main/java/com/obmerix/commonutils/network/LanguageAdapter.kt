/*
 * Shows each LanguageBean as a list row: its title in the text view, with a check icon visible
 * only when isCheck is true.
 */
package com.obmerix.commonutils.network

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obmerix.commonutils.R
import com.obmerix.commonutils.network.bean.LanguageBean

class LanguageAdapter :
    BaseQuickAdapter<LanguageBean, BaseViewHolder>(R.layout.adapter_language_item) {
    override fun convert(holder: BaseViewHolder, item: LanguageBean) {
        holder.setText(R.id.tv_language, item.title)
            .setVisible(R.id.iv_language, item.isCheck)
    }
}
