/*
 * Binds GearBean rows into the adapter_gear layout: a title formatted from the gear number, the
 * gear value and a coefficient text. The row's position in the data, not a field of the bean,
 * picks the coefficient branch. Rows marked isAfter show adapter_gear_right and hide
 * adapter_gear_ll. Other rows, except position 5, look up a stored coefficient and read the gear
 * value of the item at position 5.
 */
package com.obmerix.commonui.set

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.bean.GearBean
import com.obmerix.commonutils.utils.SpUtils

class GearAdapter : BaseQuickAdapter<GearBean, BaseViewHolder>(R.layout.adapter_gear) {
    override fun convert(holder: BaseViewHolder, item: GearBean) {
        val position=getItemPosition(item)
        holder.setText(
            R.id.tv_title,
            String.format(context.getString(R.string.transmission_settings_lf_dw_title),item.gear))
            .setText(R.id.tv_value,item.gearValue)
            .setGone(R.id.tv_coefficient,true)
            .setGone(R.id.tv_coefficient_p,true)
            .setText(R.id.tv_coefficient,item.coefficientValue.toString())

        if (item.isAfter){
            holder.setGone(R.id.adapter_gear_right,false)
            holder.setGone(R.id.adapter_gear_ll,true)
        }else{
            holder.setGone(R.id.adapter_gear_ll,false)
            holder.setGone(R.id.adapter_gear_right,false)
            if (position==5){
                holder.setGone(R.id.adapter_gear_right,false)
            }else{
                //求出倍率
                var coefficientValue= SpUtils.getIntNotSp(SpUtils.GET_SP_COEFFICIENT()+position,-1)
                // -1 marks a missing stored value, so the bean's own coefficientValue is used
                // instead.
                if (coefficientValue==-1){
                    coefficientValue=item.coefficientValue
                }
                holder.setGone(R.id.tv_coefficient,false)
                holder.setGone(R.id.tv_coefficient_p,false)
                if (position==1||position==2){
                    getItem(5)
                }else{
                    // This needs at least six items, with a non-null numeric gearValue at index 5;
                    // otherwise it throws.
                    item.coefficientValueRefer=getItem(5).gearValue!!.toInt()
                }
                holder.setText(
                    R.id.tv_coefficient,
                    coefficientValue.toString())
                holder.setGone(R.id.tv_coefficient,true)
                holder.setGone(R.id.tv_coefficient_p,true)
            }
        }
    }

}
