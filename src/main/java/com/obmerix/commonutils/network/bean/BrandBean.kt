/*
 * Record of a typed label/value entry with audit fields; the descriptive fields are vals, so
 * Kotlin code can assign only isChecked, unit and data.
 */
package com.obmerix.commonutils.network.bean

class BrandBean {

    val type = ""
    val description = ""
    val sort = ""
    val createBy = ""
    val createTime = ""
    val lastUpdateBy = ""
    val lastUpdateTime = ""
    val remarks = ""
    val delFlag = ""
    val id = ""
    val label = ""
    val value = ""

    var isChecked: Boolean = false
    var unit = ""
    var data = ""

}
