package com.obmerix.commonui

import android.app.Application
import com.obmerix.commonutils.utils.SpUtils

/** The app's start: sets up the stores that the first screen already reads. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        SpUtils.init(this)
    }
}
