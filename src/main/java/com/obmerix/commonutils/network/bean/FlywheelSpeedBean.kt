package com.obmerix.commonutils.network.bean

//飞轮的档位变速
data class FlywheelSpeedBean(
    val rate: String,   //速比
    val ratios: String  //传动档位
)
