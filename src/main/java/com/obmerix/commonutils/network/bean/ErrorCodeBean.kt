package com.obmerix.commonutils.network.bean

//报错信息类
data class ErrorCodeBean(
    val addDate: Int,
    val code: String,
    val en: String,
    val id: Int,
    val lockId: Int,
    val lockName: String,
    val address: String,
    val type: String,
    val zh: String,
    val fr: String,
    val ja: String,
    val ko: String,
    val pt: String,
    val it: String,
    val es: String,
    val de: String,
)
