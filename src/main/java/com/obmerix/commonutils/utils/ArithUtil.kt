package com.obmerix.commonutils.utils

import java.math.BigDecimal
import java.math.RoundingMode

object ArithUtil {
    /** Rounds half up to scale decimals. */
    fun round(value: Double, scale: Int): Double =
        BigDecimal(value.toString()).setScale(scale, RoundingMode.HALF_UP).toDouble()
}
