/*
 * Keeps the session token and a server timestamp in seconds, shared across the process, and
 * derives AES-encrypted values from them. The setters are renamed with @set:JvmName so that the
 * explicit setToken and setTimestamp can coexist with them without clashing JVM signatures. Both
 * getters pair their value with the later of timestamp and the current time in seconds.
 */
package com.obmerix.commonutils.network

import android.text.TextUtils
import com.obmerix.commonutils.utils.AESUtil
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils

object HttpBean {
    /**
     * Token,默认为空
     */
   @set:JvmName("assignToken")
   var token:String? = null

    fun setToken(token: String?) { this.token = token }

    /**
     * 时间戳(秒）
     */
    @set:JvmName("assignTimestamp")
    var timestamp = 0L

    fun setTimestamp(timestamp: Long) { this.timestamp = timestamp }

    /**
     * This returns an empty string when there is no token. For example, token "abc" with timestamp
     * 100 at current second 1700 encrypts "abc,1700"; with timestamp 1800, it encrypts "abc,1800".
     */
    val aESToken:String
        get() {
            var s = ""
            if (!TextUtils.isEmpty(token)) {
                val currentSeconds = System.currentTimeMillis() / 1000
                s = if (timestamp < currentSeconds) {
                    AESUtil.aesEncrypt("$token,$currentSeconds", AESUtil.PHONE_KEY)
                } else {
                    AESUtil.aesEncrypt("$token,$timestamp", AESUtil.PHONE_KEY)
                }
            }
            return s
        }

    /**
     * Unlike aESToken, this value is never empty, because it encrypts the device's unique id
     * rather than a token.
     */
    val aESDeviceUUID:String
        get() {
            val currentSeconds = System.currentTimeMillis() / 1000
            return if (timestamp < currentSeconds) {
                AESUtil.aesEncrypt(
                    PublicUtils.getUniqueId(Kit.context) + "," + currentSeconds, AESUtil.PHONE_KEY
                )
            } else {
                AESUtil.aesEncrypt(
                    PublicUtils.getUniqueId(Kit.context) + "," + timestamp, AESUtil.PHONE_KEY
                )
            }
        }
}
