package com.obmerix.commonutils.network.bean

import java.io.Serializable

/**
 * The signed-in user's account and profile, as the server sends it ("user/10001", the login reply,
 * a device's owner).
 */
class User : Serializable {
    var id: String? = null
    var phone: String? = null
    var phoneCode: String? = null
    var email: String? = null
    var nickname: String? = null
    var note: String? = null
    var avatar: String? = null
    var sex: String = "" // "1" 男
    var birthday: String? = null
    var role: String = "" // 1 用户 2 研发 3 经销商 4 整车厂
}
