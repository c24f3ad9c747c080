package com.obmerix.commonui

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.obmerix.commonutils.network.HttpBean
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.SpUtils

/**
 * The app's start: the stores that the first screen already reads, the context for toasts and
 * requests, the saved login token for requests, and the "push" channel that notifications use.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        SpUtils.init(this)
        Kit.init(this)
        HttpBean.token = SpUtils.getStringSp("sp_token")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("push", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }
}
