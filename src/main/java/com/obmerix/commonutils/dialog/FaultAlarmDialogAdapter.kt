/*
 * Binds each ErrorCodeBean to a fault alarm row, showing its message in the app's current language
 * next to its code.
 */
package com.obmerix.commonutils.dialog

import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obmerix.commonutils.R
import com.obmerix.commonutils.network.bean.ErrorCodeBean
import com.obmerix.commonutils.utils.PublicUtils

class FaultAlarmDialogAdapter : BaseQuickAdapter<ErrorCodeBean, BaseViewHolder>(R.layout.adapter_fault_alarm) {
    override fun convert(holder: BaseViewHolder, item: ErrorCodeBean) {
        // Uses the same language choice as the details button in FaultAlarmDialog, with English
        // for languages not listed.
        val trans = when(PublicUtils.getCurrentLanguage()) {
            "en" -> {
                item.en
            }
            "es" -> {
                item.es
            }
            "pt" -> {
                item.pt
            }
            "fr" -> {
                item.fr
            }
            "it" -> {
                item.it
            }
            "zh" -> {
                item.zh
            }
            "de" -> {
                item.de
            }
            "ja"->{
                item.ja
            }
            "ko"->{
                item.ko
            }
            else -> {
                item.en
            }
        }

        // An empty translation shows the English text. The code loses its "0x" prefix, so "0x1A"
        // shows as "1A".
        holder.setText(R.id.tv_detail,if(TextUtils.isEmpty(trans)) item.en else trans)
            .setText(R.id.tv_code, item.code?.replace("0x",""))
    }

}
