/*
 * Serializable news record whose fields all default to empty strings, so it can be built with no
 * arguments; from newsSubtitle on they also accept null.
 */
package com.obmerix.commonutils.network.bean

import java.io.Serializable

data class InfosBean(
    var content: String = "",
    var endTime: String = "",
    var createTime: String = "",
    var id: String = "",
    var languageType: String = "",
    var newsLink: String = "",
    var newsSubtitle: String? = "",
    var newsTitle: String? = "",
    var newsType: String? = "",
    var startTime: String? = "",
    var titlePage: String? = ""
) : Serializable
