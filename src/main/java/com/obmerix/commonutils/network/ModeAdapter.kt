/*
 * Binds each plain string in the list to the tv_mode text of an adapter_mode_item row.
 */
package com.obmerix.commonutils.network

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obmerix.commonutils.R

/**
 * Row adapter for the mode names of SelectModeDialog.
 */
class ModeAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_mode_item) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_mode, item)
    }
}
