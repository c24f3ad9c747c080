/*
 * Binds each LanguageBean to adapter_language_item just as LanguageAdapter does, setting the title
 * text and showing the check icon only when isCheck is true.
 */
package com.obmerix.commonui.personal

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.bean.LanguageBean

class LanguageSwitchAdapter : BaseQuickAdapter<LanguageBean, BaseViewHolder>(R.layout.adapter_language_item) {

  override fun convert(holder: BaseViewHolder, item: LanguageBean) {
    holder.setText(R.id.tv_language, item.title).setVisible(R.id.iv_language, item.isCheck)
  }

}
