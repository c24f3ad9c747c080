package com.obmerix.commonutils.network.bean

import java.io.Serializable

/**
 * A country dial code from the bundled code.json: code without "+", ISO locale, and names.
 */
class AreaBean : Serializable {
    var code: String? = null
    var locale: String? = null
    var zh: String? = null
    var en: String? = null
    var tw: String? = null
    var jp: String? = null
}
