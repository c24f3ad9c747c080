/*
 * Reads back the token saved under "pushToken", returning an empty string when none has been
 * stored.
 */
package com.obmerix.ride.push

import android.content.Context
import com.obmerix.commonutils.utils.SpUtils

object PushUtils {

    fun initCrashReport(context: Context) {

    }

    fun registerPush(context: Context) {

    }

    fun getToken(context: Context) = SpUtils.getStringNotSp("pushToken") ?: ""

    fun getAppType() = 4

}
