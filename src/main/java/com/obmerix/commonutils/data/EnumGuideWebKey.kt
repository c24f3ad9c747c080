package com.obmerix.commonutils.data

import androidx.annotation.Keep

/**
 * 指导模式的json文件key
 */
@Keep
enum class EnumGuideWebKey {
    Binding_instructions, //绑定说明
    Variable_speed_mode,//勤骑模式
    Flywheel_replacement,//飞轮替换
    Initial_calibration,//初始校准
    Firmware_upgrade,//韧件升级
    Threshold_setting,//阈值设置
    After_sales
}
