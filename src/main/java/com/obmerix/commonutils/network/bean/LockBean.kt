/*
 * Serializable record whose data class equality and copy use all six fields; only icon defaults to
 * null.
 */
package com.obmerix.commonutils.network.bean

import java.io.Serializable

data class LockBean(
    var deviceName: String? = "",
    var id: Int? = 0,
    var imei: String? = "",
    var number: String? = "",
    var typeName: String? = "",
    var icon: String? = null
):Serializable
