/*
 * Maps a device type string to a gear type; "EDS GeX", "EDS OX2.0" and "EDS TX" get their own
 * values, and anything else, including "LF_GEARS", falls back to MountainBike.
 */
package com.obmerix.commonutils.utils

import com.obmerix.commonutils.network.bean.TypeVo

class DeviceUtil {
    companion object {
        fun checkGearsType(type: String): TypeVo.GearsType {
            return when (type) {
                "EDS GeX" -> {
                    TypeVo.GearsType.RtoMBike
                }

                "EDS OX2.0" -> {
                    TypeVo.GearsType.OXTwoBike
                }

                "EDS TX" -> {
                    TypeVo.GearsType.RoadBIke
                }

                else -> {
                    TypeVo.GearsType.MountainBike

                }
            }

        }
    }
}
