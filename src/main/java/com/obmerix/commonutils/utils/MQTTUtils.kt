/*
 * Keeps at most one MQTT client. doConnection builds it, and every completed connect clears the
 * subscription list and resubscribes the user and device topics. A failed connect closes that
 * client and schedules the shared retry runnable, which calls doConnection again. Incoming
 * payloads are parsed off the main thread and posted to it. All access to subscribed is locked on
 * that list. destroy cancels any pending retry and closes the client.
 */
package com.obmerix.commonutils.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.bean.MQTTBean
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * Server pushes over MQTT (broker from Configuration.getMqttUri()). Subscribes to the user's topic
 * "app/user/<uid>" and to "app/device/<imei>" for each entry of tagImeiArray; each message is parsed
 * into an MQTTBean and posted on the main thread as CommonEvent(CommonEvent.MQTT_MESSAGE, bean). A lost connection is
 * retried; an unreachable broker is retried every 30 s and never crashes the app.
 */
@SuppressLint("StaticFieldLeak")
object MQTTUtils {
    private const val TAG = "MQTTUtils"
    private const val RETRY_MS = 30_000L
    /**
     * Callers edit this list and then call reSubscribeArray. Empty entries are skipped.
     */
    val tagImeiArray = ArrayList<String>()
    /**
     * Holds the topics subscribed on the current connection and also serves as the lock for every
     * read and write of itself.
     */
    private val subscribed = ArrayList<String>()
    private val main = Handler(Looper.getMainLooper())
    private var context: Context? = null
    private var client: MqttAsyncClient? = null
    /**
     * A single Runnable instance, so that destroy can remove a retry that is still pending.
     */
    private val retry = Runnable { doConnection() }

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun doConnection() {
        // Because client is assigned before connect, a second call during a connect attempt
        // returns here; after a failure, closeQuietly clears client so the retry can get past this
        // check.
        if (client != null) return
        try {
            val c = MqttAsyncClient(Configuration.getMqttUri(), MqttAsyncClient.generateClientId(), MemoryPersistence())
            c.setCallback(object : MqttCallbackExtended {
                override fun connectComplete(reconnect: Boolean, serverURI: String) {
                    // With a clean session the broker forgets subscriptions on every connect and
                    // automatic reconnect, so the list is emptied and rebuilt here.
                    synchronized(subscribed) { subscribed.clear() }
                    // The uid is read on each connect; an empty or missing uid means no user topic
                    // is subscribed.
                    val uid = SpUtils.getStringSp("sp_uid")
                    if (!uid.isNullOrEmpty()) subscribe("app/user/$uid")
                    reSubscribeArray()
                }

                override fun connectionLost(cause: Throwable?) {
                    LogUtils.i(TAG, "connection lost: ${cause?.message}")
                }

                override fun messageArrived(topic: String, message: MqttMessage) {
                    // A payload that fails to parse yields null, and so does an empty one, since
                    // Gson returns null for empty input; either way the message is dropped at the
                    // return below.
                    val bean = try {
                        Gson().fromJson(String(message.payload, Charsets.UTF_8), MQTTBean::class.java)
                    } catch (e: Exception) {
                        null
                    } ?: return
                    // Paho calls back on its own thread, so the event goes to the bus on the main
                    // thread.
                    main.post { BusUtils.post(CommonEvent(CommonEvent.MQTT_MESSAGE, bean)) }
                }

                override fun deliveryComplete(token: IMqttDeliveryToken?) {}
            })
            val options = MqttConnectOptions().apply {
                isAutomaticReconnect = true
                isCleanSession = true
                // Paho counts this in seconds.
                connectionTimeout = 10
            }
            client = c
            c.connect(options, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {}

                // Automatic reconnect only covers connections lost after a success; a failed first
                // connect ends up here and is retried every RETRY_MS.
                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    LogUtils.i(TAG, "connect failed: ${exception?.message}")
                    closeQuietly(c)
                    main.postDelayed(retry, RETRY_MS)
                }
            })
        } catch (e: Exception) {
            // An exception here, such as one from building the client, is logged only; no retry is
            // scheduled on this path.
            LogUtils.i(TAG, "connect failed: ${e.message}")
        }
    }

    /** Drops the device topics no longer in tagImeiArray and subscribes to the new ones. */
    fun reSubscribeArray() {
        val c = client ?: return
        // When not connected, nothing is done, because connectComplete calls this again once the
        // connection is up.
        if (!c.isConnected) return
        // Example: tagImeiArray ["A", ""] gives ["app/device/A"].
        val wanted = tagImeiArray.filter { it.isNotEmpty() }.map { "app/device/$it" }
        synchronized(subscribed) {
            // Only device topics are dropped, so the user topic stays. Example: subscribed
            // [app/user/7, app/device/A, app/device/B] with wanted [app/device/A, app/device/C]
            // unsubscribes B here, then subscribes only C below, since A is already listed. filter
            // makes a copy, so removing inside forEach is allowed.
            subscribed.filter { it.startsWith("app/device/") && it !in wanted }.forEach {
                try {
                    c.unsubscribe(it)
                } catch (e: Exception) {
                    LogUtils.i(TAG, "unsubscribe failed: ${e.message}")
                }
                // The topic leaves the list even when unsubscribe threw.
                subscribed.remove(it)
            }
        }
        wanted.forEach { subscribe(it) }
    }

    private fun subscribe(topic: String) {
        synchronized(subscribed) {
            if (topic in subscribed) return
            try {
                // QoS 1 means the broker delivers at least once, so a message may arrive twice.
                client?.subscribe(topic, 1)
                subscribed.add(topic)
            } catch (e: Exception) {
                LogUtils.i(TAG, "subscribe failed: ${e.message}")
            }
        }
    }

    fun destroy() {
        // The pending retry is removed first so it cannot reconnect after destroy.
        main.removeCallbacks(retry)
        client?.let { closeQuietly(it) }
        client = null
        synchronized(subscribed) { subscribed.clear() }
    }

    private fun closeQuietly(c: MqttAsyncClient) {
        // The identity check keeps a call on an older client from clearing a newer one.
        if (client === c) client = null
        try {
            // Waits at most 1000 ms for the disconnect; close is only reached once the client is
            // disconnected.
            if (c.isConnected) c.disconnectForcibly(1000)
            c.close()
        } catch (e: Exception) {
            LogUtils.i(TAG, "close: ${e.message}")
        }
    }
}
