/*
 * Holds a login result: user, token and expiry timestamp.
 */
package com.obmerix.commonutils.network.bean

class LoginBean {
    var expiredTimeStamp: Long = 0;
    var user: User? = null;
    var token: String = "";
}
