/*
 * A plain mutable holder: every field starts non-null, numbers at 0 and text empty, except
 * required, which starts at "0".
 */
package com.obmerix.commonutils.network.bean

/**
 * App version record ("others/version/android/{code}").
 */
class VersionBean {
    var id: String = ""
    var versionCode: Int = 0
    var versionName: String = ""
    var content: String = ""
    var url: String = ""
    var required: String = "0"
    var packageName: String = ""
    var date: String = ""
}
