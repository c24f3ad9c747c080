/*
 * Language option with two titles, a language code and an isCheck flag that defaults to false.
 */
package com.obmerix.commonutils.network.bean

class LanguageBean(
    var title: String,//中文
    var title2: String,//英文
    var language: String,//zh/en
    var isCheck: Boolean = false
)
