/*
 * Serializable accessory record whose data class equality and copy come from all constructor
 * fields.
 */
package com.obmerix.commonutils.network.bean

import java.io.Serializable

/**
 * Only allowUpgrade defaults to null; the other fields default to empty or zero.
 */
data class KitBean(
    /**配件图标**/
    var icon: String? = "",
    var id: Int? = 0,
    var languageType: String? = "",
    /**配件名称**/
    var name: String? = "",
    /**互斥的配件的id**/
    var notIds: String? = "",
    /** 操作方式 ，1、开、2、关**/
    var operation: String? = "",
    /**配件id**/
    var productId: Int? = 0,
    var shifterType: String? = "",
    /**配件是否允许升级 0 不显示"OTA"   1 显示显示"OTA"**/
    var allowUpgrade: String? = null
):Serializable
