/*
 * Read-only item record: icon, url, type key, audit fields.
 */
package com.obmerix.commonutils.network.bean

/**
 * Data class, so equals and hashCode use all twelve fields.
 */
data class MainPageBean(
    val createBy: String,
    val createTime: String,
    val date: String,
    val icon: String,
    val id: Int,
    val lastUpdateBy: String,
    val lastUpdateTime: String,
    val name: String,
    val note: String,
    val oldId: String,
    val typeKey: String,
    val url: String
)
