/*
 * Parses a gear entry such as "[3]:20" into gear "3" and value "20"; input without a colon changes
 * nothing.
 */
package com.obmerix.commonutils.network.bean

import com.obmerix.commonutils.utils.PublicUtils
import java.io.Serializable

class GearBean : Serializable {
    //挡位三段数据，挡位名称，速度限制，
    var gear: String? = null
    var gearValue: String? = null
    var coefficientValue = 0
    var coefficientValueRefer: Int = -1
    var maximum: Int? = null
    var isAfter: Boolean =true

    // 数据初始化
    fun initGearData(data: String) {
        if (data.contains(":")) {
            val valueStr = data.split(":").toTypedArray()[0]
            // 兼容没有输入等级的情况
            var resultStr = when {
                // Takes the text after the first "[", so "[3]" becomes "3]".
                valueStr.isNotEmpty() && valueStr.split("[").size > 1 -> valueStr.split("[").toTypedArray()[1]
                else -> valueStr
            }
            resultStr = when {
                resultStr.isNotEmpty() && resultStr.contains("]") -> resultStr.split("]").toTypedArray()[0]
                else -> resultStr
            }

            val intResult = PublicUtils.getIntValue(resultStr)
            // The fields change only when PublicUtils.getIntValue gives a level above zero;
            // otherwise they keep their old values.
            if (intResult > 0) {
                // Takes only the part between the first and second colons, so "2:10:5" yields
                // "10".
                val value = data.split(":").toTypedArray()[1]
                gear = resultStr
                gearValue = value.trim()
            }
        }
    }
}
