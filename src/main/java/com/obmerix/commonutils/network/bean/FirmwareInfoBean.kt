/*
 * Describes one firmware upgrade target by type, name and code, and turns its type into a label
 * and an icon for display. The mutable type field is the shared state: setFirmwareType writes it,
 * and getTypeName and getTypeIcon read it. So setFirmwareType must run before either getter if the
 * type given at construction should be replaced. Labels come from device names stored in
 * Configuration, with a localized string used when that name is empty.
 */
package com.obmerix.commonutils.network.bean

import android.content.Context
import android.text.TextUtils
import com.obmerix.commonutils.R
import com.obmerix.commonutils.utils.Configuration

//升级用的类，记录了各种固件的升级信息
class FirmwareInfoBean(
    var type: FirmwareType,
    var name: String,
    var code: String
) {

    enum class FirmwareType {
        MountainBike_Back,
        RoadBike_Back,
        RoadBike_Front,
        RoadBike_Left,
        RoadBike_Right,
        RoadBike_Ant
    }

    /**
     * Matches the code argument, not the code field. A non-road bike always becomes
     * MountainBike_Back. For a road bike only "50" to "53" change the type, e.g. "51" gives
     * RoadBike_Left, and any other code leaves the previous type as it was. RoadBike_Ant is never
     * set here.
     */
    fun setFirmwareType(code :String, isRoadBike : Boolean){
        if(!isRoadBike){
            this.type = FirmwareType.MountainBike_Back
        }else{
            when(code){
                "50" -> this.type = FirmwareType.RoadBike_Front
                "51" -> this.type = FirmwareType.RoadBike_Left
                "52" -> this.type = FirmwareType.RoadBike_Back
                "53" -> this.type = FirmwareType.RoadBike_Right
            }
        }
    }

    /**
     * Both back types share the back device name. Each branch returns the configured name if it is
     * non-empty; TextUtils.isEmpty treats null and "" alike. Otherwise it returns the localized
     * string for that position.
     */
    fun getTypeName(context: Context):String{
        if(type == FirmwareType.MountainBike_Back || type == FirmwareType.RoadBike_Back){
            return if(TextUtils.isEmpty(Configuration.CUR_DEVICE_NAME_BACK)) context.getString(R.string.transmission_settings_variable_speed_mode_back_dialing) else Configuration.CUR_DEVICE_NAME_BACK
        }else if(type == FirmwareType.RoadBike_Front){
            return if(TextUtils.isEmpty(Configuration.CUR_DEVICE_NAME_FRONT)) context.getString(R.string.transmission_settings_variable_speed_mode_forward_dialing) else Configuration.CUR_DEVICE_NAME_FRONT
        }else if(type == FirmwareType.RoadBike_Left){
            return if(TextUtils.isEmpty(Configuration.CUR_DEVICE_NAME_LEFT)) context.getString(R.string.transmission_settings_left_thumb) else Configuration.CUR_DEVICE_NAME_LEFT
        }else if(type == FirmwareType.RoadBike_Right){
            return if(TextUtils.isEmpty(Configuration.CUR_DEVICE_NAME_RIGHT)) context.getString(R.string.transmission_settings_right_thumb) else Configuration.CUR_DEVICE_NAME_RIGHT
        }else if(type == FirmwareType.RoadBike_Ant){
            return if(TextUtils.isEmpty(Configuration.CUR_DEVICE_NAME_METER)) context.getString(R.string.public_module_ant_update) else Configuration.CUR_DEVICE_NAME_METER
        }
        // No current enum value reaches this line, and it gives the same result as the back
        // branch.
        return if(TextUtils.isEmpty(Configuration.CUR_DEVICE_NAME_BACK)) context.getString(R.string.transmission_settings_variable_speed_mode_back_dialing) else Configuration.CUR_DEVICE_NAME_BACK
    }

    /**
     * RoadBike_Ant reuses the road back drawable, and the final fallback matches
     * MountainBike_Back.
     */
    fun getTypeIcon():Int{
        if(type == FirmwareType.MountainBike_Back){
            return R.drawable.logo_center
        }else if(type == FirmwareType.RoadBike_Back){
            return R.drawable.eds_ox_back
        }else if(type == FirmwareType.RoadBike_Front){
            return R.drawable.eds_ox_head
        }else if(type == FirmwareType.RoadBike_Left){
            return R.drawable.eds_ox_left
        }else if(type == FirmwareType.RoadBike_Right){
            return R.drawable.eds_ox_right
        }else if(type == FirmwareType.RoadBike_Ant){
            return R.drawable.eds_ox_back
        }
        return R.drawable.logo_center
    }

}
