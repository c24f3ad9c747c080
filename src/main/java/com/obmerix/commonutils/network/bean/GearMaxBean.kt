/*
 * Immutable gear record with integer ids and counts; coefficient defaults to "0" when it is left
 * out.
 */
package com.obmerix.commonutils.network.bean

data class GearMaxBean(
        val addDate: Int ,
        val id: Int,
        val initData: String ,
        val name: String ,
        val num: Int,
        val type: Int ,
        val coefficient: String = "0"
)
