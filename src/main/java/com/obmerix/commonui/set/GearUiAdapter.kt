/*
 * Sizes and colours one bar per GearUiBean in adapter_gear_ui by changing the layout params of the
 * view with id view. The height formula depends on currentGearType, and position stacks extra bar
 * heights on top of it.
 */
package com.obmerix.commonui.set

import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.bean.GearUiBean

class GearUiAdapter : BaseQuickAdapter<GearUiBean, BaseViewHolder>(R.layout.adapter_gear_ui) {
    var currentGearType=0

    override fun convert(holder: BaseViewHolder, item: GearUiBean) {
        // Base bar height depends on the gear size and the current gear type
        var height:Int
        if (currentGearType==0){
             // For size 3, type 0 gives (13-3)*5+25=75, and type 1 gives 70+40*3=190.
             height=((13-item.size!!)*5+25)
        }else{
            height=(70+40*(item.size!!))
        }
        val barHeight=((13-item.size!!)*5+35)
        val space1=((13-item.size!!)*5+20)
        var resStr:Int?=null
        when(item.colorStatus){
            1->{
                resStr=R.drawable.gear_ui_bg_before
            }
            2->{
                resStr=R.drawable.gear_ui_bg_next
            }
            3->{
                resStr=R.drawable.gear_ui_bg_now
            }
        }
        // A colorStatus outside 1 to 3 leaves whatever background the view already has.
        if (resStr!=null)
            holder.setBackgroundResource(R.id.view,resStr)
        if (item.position!=null&&item.position!!>0){
            if (currentGearType==0){
                // For size 3 and position 2, barHeight is 85, so type 0 adds 170 and type 1
                // subtracts 170.
                height+=(barHeight*item.position!!)
            }else{
                height+=(-barHeight*item.position!!)
            }


        }
        val bar = holder.getView<LinearLayout>(R.id.view)
        val lp = bar.layoutParams as LinearLayout.LayoutParams
        if (item.position!=0){
            lp.marginEnd = space1
        }else{
            lp.marginEnd = 0
        }
        lp.height = height

    }

}
