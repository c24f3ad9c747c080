package com.obmerix.commonutils.utils

import org.greenrobot.eventbus.EventBus

/**
 * The app's event bus. register may be called again on a subscriber that is already registered
 * (fragments re-run their hooks on a cached view); it is then a no-op.
 */
object BusUtils {
    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
    }

    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }

    fun postSticky(event: Any) {
        EventBus.getDefault().postSticky(event)
    }
}
