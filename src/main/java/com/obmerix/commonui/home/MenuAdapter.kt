/*
 * Binds each MenuBean to an adapter_menu row: the title is always set, and imgId decides both the
 * icon's visibility and its drawable.
 */
package com.obmerix.commonui.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.bean.MenuBean

/**
 * One row per menu entry; an imgId of -1 shows no icon.
 */
class MenuAdapter : BaseQuickAdapter<MenuBean, BaseViewHolder>(R.layout.adapter_menu) {
    override fun convert(holder: BaseViewHolder, item: MenuBean) {
        holder.setText(R.id.menu_title, item.title)
            .setGone(R.id.menu_icon, item.imgId == -1)
        // The drawable is set only for a real id, so -1 is never passed to setImageResource.
        if (item.imgId != -1) {
            holder.setImageResource(R.id.menu_icon, item.imgId)
        }
    }
}
