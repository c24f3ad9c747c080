/*
 * Serializable snapshot of gear state: main and head gear lists with their totals and power,
 * firmware entries, error texts, and left, right and finger power readings.
 */
package com.obmerix.commonutils.network.bean

import java.io.Serializable

class GearAllInfoBean : Serializable {
    var power = 0
    var gearList = arrayListOf<GearBean?>()
    var headGearList = arrayListOf<GearBean?>()
    var keySwitch = 0
    var headTotalGear = 0
    var headPower = 0
    var totalGear = 0
    var firmwareList = arrayListOf<FirmwareInfoBean>()
    var error: String = ""
    var errorFront: String = ""

    //保护状态
    var ptotect = 1

    //左轮电量检测
    var leftPower = 0.0

    //右轮电量检测
    var rightPower = 0.0

    //手指电量检测
    var fingerPower = 0.0
}
