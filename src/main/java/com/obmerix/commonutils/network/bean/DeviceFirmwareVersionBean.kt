/*
 * Describes one firmware version as a Serializable bean with mutable name, code, content, file URL
 * and date fields for the current and new version, which default to empty or zero.
 */
package com.obmerix.commonutils.network.bean

import java.io.Serializable

class DeviceFirmwareVersionBean : Serializable {
    var table = 0
    var address: Int = 0
    var name = ""
    var code = ""
    var codeAddress = ""
    var newVersionName: String = ""
    /**
     * This is an Int while versionCode is a String, so comparing them needs a conversion.
     */
    var newVersionCode: Int = 0
    var newVersionContent: String = ""
    var newVersionFileUrl: String = ""
    var newVersionDate: String = ""
    var packNum: String = ""
    var appName: String = ""
    var content: String = ""
    var date: String = ""
    var id: String = ""
    var lockTypeId: String = ""
    var required: String = ""
    var uidList: String = ""
    var url: String = ""
    var versionCode: String = ""
    var versionName: String = ""

    /**
     * Declared val, so Kotlin code can't reassign these after construction.
     */
    val contentEn: String = ""
    val contentFr: String = ""
    val contentJa: String = ""
    val contentKo: String = ""
    val contentPt: String = ""
    val contentIt: String = ""
    val contentEs: String = ""
    val contentDe: String = ""

}
