/*
 * Binds each AreaBean row: a drawable looked up by the lower-cased locale field, the Chinese or
 * English name depending on the app language, and the code prefixed with "+".
 */
package com.obmerix.commonui.login

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.bean.AreaBean
import com.obmerix.commonutils.utils.PublicUtils
import java.util.Locale

class AreaCodeAdapter : BaseQuickAdapter<AreaBean, BaseViewHolder>(R.layout.adapter_area_code){
    override fun convert(holder: BaseViewHolder, item: AreaBean) {
        // A null locale becomes an empty lookup name. Locale.ROOT keeps the lowercasing
        // independent of the device language.
        holder.setImageDrawable(
            R.id.area_image,
            PublicUtils.getDrawable(context, item.locale?.toLowerCase(Locale.ROOT) ?: "")
        ).setText(
            R.id.area_name,
            if (PublicUtils.getCurrentLanguage() == "zh") item.zh else item.en
        ).setText(R.id.area_number, "+${item.code}")
    }
}
