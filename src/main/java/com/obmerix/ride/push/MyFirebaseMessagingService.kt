/*
 * Handles Firebase Cloud Messaging callbacks: each new registration token is saved under
 * "pushToken", which PushUtils.getToken reads back. Each data message becomes a PushBean that is
 * posted as a PUSH_CONTENT event on the app's bus.
 */
package com.obmerix.ride.push

import android.os.Handler
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.bean.PushBean
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.SpUtils

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyFirebaseMessagingService"
    }

    /**
     * Bound to the main looper, so events are posted on the main thread rather than the background
     * thread that delivers messages.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onNewToken(token: String) {
        SpUtils.putNotSp("pushToken", token)
        LogUtils.i(TAG, "onNewToken : 刷新了推送token : $token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        handler.post {
            // Messages with no data payload produce no event.
            if (remoteMessage.data.isNotEmpty()) {
                LogUtils.i(TAG, "onMessageReceived: 推送消息内容=${remoteMessage.data}")
                // Missing keys become empty strings, so PushBean never receives null fields.
                val title = remoteMessage.data["title"] ?: ""
                val content = remoteMessage.data["content"] ?: ""
                val pushType = remoteMessage.data["pushType"] ?: ""
                val tagId = remoteMessage.data["tagId"] ?: ""
                //往消息总线传推送的消息
                BusUtils.post(CommonEvent(CommonEvent.PUSH_CONTENT, PushBean(pushType, title, content, tagId)))
            }
        }
    }

}
