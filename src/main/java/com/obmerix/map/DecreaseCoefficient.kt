package com.obmerix.map

/**
 * Scales allShifts down by 5.9 % of itself per step x, the subtracted part truncated to Int.
 */
internal class DecreaseCoefficient(private val allShifts: Int) : (Int) -> Int {
    /**
     * With allShifts 100 and x 2: 100 × 0.059 × 2 = 11.8, truncated to 11, giving 89.
     */
    override fun invoke(x: Int) = allShifts - (allShifts * 0.059 * x).toInt()
}
