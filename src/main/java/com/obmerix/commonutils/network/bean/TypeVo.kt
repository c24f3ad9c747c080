package com.obmerix.commonutils.network.bean

import java.io.Serializable

/**
 * A device's product type (model) as the server sends it with a device.
 */
class TypeVo : Serializable {
    var id: String? = null
    var name: String? = null
    var typeKey: String? = null
    var icon: String? = null

    /** Gear layout family of a device model. */
    enum class GearsType { MountainBike, RoadBIke, RtoMBike, OXTwoBike }
}
