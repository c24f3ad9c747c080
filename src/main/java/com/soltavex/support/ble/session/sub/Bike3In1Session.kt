/*
 * Turns one GATT link's events into listener calls posted to the main thread. The link field
 * serves as the busy flag: it is set when an attempt opens and cleared by timeout, connect
 * failure, disconnect, link down or no support. Outgoing commands claim a Response slot by cmd
 * before writing. Incoming notifications are joined into frames under the responses lock and
 * handed to the slot for each frame's cmd.
 */
package com.soltavex.support.ble.session.sub

import android.bluetooth.BluetoothAdapter
import com.soltavex.support.ble.core.Dispatcher
import com.soltavex.support.ble.core.ICommand
import com.soltavex.support.ble.core.IResp
import com.soltavex.support.ble.core.ISession
import com.soltavex.support.ble.core.ISessionCall
import com.soltavex.support.ble.core.Response
import com.soltavex.support.ble.core.SessionCallback
import com.soltavex.support.ble.exception.BleException
import com.soltavex.support.ble.link.GattLink
import com.soltavex.support.ble.link.LinkGlobalSetting
import com.soltavex.support.ble.profile.sub.ScooterProfileManager
import com.soltavex.support.ble.protocol.base.model.KeyResult
import com.soltavex.support.ble.protocol.bsj.BSJPack
import com.soltavex.support.ble.rover.CommandManager
import com.soltavex.support.ble.session.BSJSessionCall
import com.soltavex.support.ble.session.ISessionListener
import java.io.IOException

/**
 * The session with the bike's transmission over GATT (the UART-style profile of
 * ScooterProfileManager). connect: the link comes up (onConnected), the device key is sent
 * (getKey), and an accepted key makes it ready (onReady). Frames in both directions are standard
 * frames (BSJPack); every reply goes to the reply slot of its cmd.
 */
class Bike3In1Session private constructor(builder: Builder) : ISession, GattLink.Events {
    private val address = builder.address
    private val deviceKey = builder.deviceKey
    private val retryConnectCount = builder.retryConnectCount
    private val dispatcher = Dispatcher()
    /**
     * Holds one slot per reply cmd, created on first use and kept across reconnects. It is also
     * the lock that guards received.
     */
    private val responses = HashMap<Int, Response>()
    /**
     * Holds the bytes after the last complete frame, waiting for more notifications, and is
     * cleared when the link goes down.
     */
    private var received = ByteArray(0)
    private var retries = 0
    private var listener: ISessionListener? = null

    /**
     * Volatile so that a write on one thread is seen by callbacks running on another.
     */
    @Volatile
    private var link: GattLink? = null
    /**
     * Uses one Runnable instance so that cancel removes exactly what open posted.
     */
    private val connectTimeout = Runnable { onConnectTimeout() }

    override fun isConnect(): Boolean = link?.isUp == true

    override fun connect() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null || !adapter.isEnabled) throw BleException(1, "Bluetooth is off")
        // A connect while connecting or connected does nothing.
        if (link != null) return
        // Reset on each fresh connect. With a count of 2, retry opens twice more, so there are 3
        // attempts in all.
        retries = retryConnectCount
        open(adapter)
    }

    private fun open(adapter: BluetoothAdapter) {
        val newLink = GattLink(adapter.getRemoteDevice(address), ScooterProfileManager(), this)
        // Set before the timeout is armed and before open, so the timeout and failure handlers see
        // this attempt.
        link = newLink
        LinkGlobalSetting.post { listener?.onConnecting() }
        // Cancelled by onLinkUp, onConnectFailed, onLinkDown and onNoSupport.
        LinkGlobalSetting.postDelayed(connectTimeout, LinkGlobalSetting.CONNECT_TIMEOUT)
        newLink.open()
    }

    /** Nothing answered in time: retry, or report the device as not found. */
    private fun onConnectTimeout() {
        val old = link ?: return
        // A timeout that fires after the link is gone or already up does nothing.
        if (old.isUp) return
        old.close()
        link = null
        if (!retry()) listener?.onDeviceNoFound()
    }

    /** The device refused or dropped the connection before the link was up: retry, or report it. */
    override fun onConnectFailed(status: Int) {
        LinkGlobalSetting.cancel(connectTimeout)
        val old = link ?: return
        link = null
        // The retry waits in the posted block and runs only if link is still null, so a connect
        // made in between is not doubled.
        LinkGlobalSetting.post { if (link == null && !retry()) listener?.onError(old.device, "connection failed, status $status", status) }
    }

    private fun retry(): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Checks the count before decrementing: 2 → open, 1 → open, 0 → false.
        if (retries-- <= 0 || adapter == null || !adapter.isEnabled) return false
        open(adapter)
        return true
    }

    override fun disConnect() {
        val old = link ?: return
        old.close()
        // Runs the same cleanup as a dropped link, so onDisconnected follows.
        onLinkDown()
    }

    override fun setListener(listener: ISessionListener?) {
        this.listener = listener
    }

    /**
     * Each call gets a new BSJSessionCall that is bound to this session and its single Dispatcher.
     */
    override fun <T> call(command: ICommand<T>): ISessionCall<T> = BSJSessionCall(command).session(this).dispatcher(dispatcher)

    @Throws(IOException::class)
    override fun send(command: ICommand<*>): Response {
        val response = getResponse(if (command.responseCmd == 0) command.cmd else command.responseCmd)
        // The slot is reset before the write, so a reply that arrives right after the write is not
        // wiped. CommandID(0x10) waits on 0x10, and CommandID(0x10, 0x11) waits on 0x11.
        response.reset()
        val current = link ?: throw IOException("not connected")
        current.write(command.toPack().getBuffer())
        return response
    }

    /**
     * getOrPut runs under the lock, so callers asking for the same cmd get one shared Response.
     */
    override fun getResponse(cmd: Int): Response = synchronized(responses) { responses.getOrPut(cmd) { Response() } }

    override fun onLinkUp() {
        LinkGlobalSetting.cancel(connectTimeout)
        LinkGlobalSetting.post {
            listener?.onConnected()
            call(CommandManager.getBlCommand().getKey(deviceKey)).enqueue(object : SessionCallback<KeyResult> {
                override fun onSuccess(call: ISessionCall<KeyResult>, data: IResp<KeyResult>) {
                    // A missing or unsuccessful key result gives code 2 and a failed call gives
                    // code 3, while code 1 is thrown by connect.
                    if (data.result?.isSuccess == true) listener?.onReady() else refuse("device key refused", 2)
                }

                override fun onFailure(call: ISessionCall<KeyResult>, e: Throwable) {
                    refuse("handshake failed: " + e.message, 3)
                }
            })
        }
    }

    private fun refuse(message: String, code: Int) {
        // With no link left there is nothing to report. Otherwise the error comes first, and
        // disconnecting then posts onDisconnected.
        val current = link ?: return
        listener?.onError(current.device, message, code)
        disConnect()
    }

    override fun onLinkDown() {
        LinkGlobalSetting.cancel(connectTimeout)
        link = null
        // Drops any partial frame so that the next link starts parsing cleanly. No retry is made
        // here.
        synchronized(responses) { received = ByteArray(0) }
        LinkGlobalSetting.post { listener?.onDisconnected() }
    }

    override fun onNoSupport() {
        LinkGlobalSetting.cancel(connectTimeout)
        link?.close()
        link = null
        LinkGlobalSetting.post { listener?.onDeviceNoSupport() }
    }

    /** Joins notifications into frames: resyncs on the lead byte, waits for the whole payload. */
    override fun onData(value: ByteArray) {
        // Frames are collected under the lock but delivered after it is released.
        val frames = ArrayList<BSJPack>()
        synchronized(responses) {
            var buffer = received + value
            while (true) {
                val start = buffer.indexOfFirst { it.toInt() and 0xFF == BSJPack.HEAD }
                // Bytes before the lead byte are discarded, and with no lead byte everything is
                // discarded.
                if (start < 0) buffer = ByteArray(0) else if (start > 0) buffer = buffer.copyOfRange(start, buffer.size)
                if (buffer.size < BSJPack.HEADER_SIZE) break
                // The length byte sits at index 3. For AA 00 21 02 01 00 the size is 4+2=6, and
                // with only 5 bytes buffered the loop waits.
                val size = BSJPack.HEADER_SIZE + (buffer[3].toInt() and 0xFF)
                if (buffer.size < size) break
                frames.add(BSJPack().apply { setBuffer(buffer.copyOf(size)) })
                // Loops on the remainder, so one notification can carry several frames.
                buffer = buffer.copyOfRange(size, buffer.size)
            }
            received = buffer
        }
        for (frame in frames) {
            frame.debug("recv cmd=" + frame.command + ", " + frame.payload.size + " bytes")
            getResponse(frame.command).onReply(frame.payload)
        }
    }

    class Builder {
        internal var address = ""
        internal var deviceKey = ""
        internal var deviceType = ""
        internal var updateKey = ""
        internal var retryConnectCount = 0

        /**
         * The address must be a valid Bluetooth address before connect, because getRemoteDevice
         * rejects other strings.
         */
        fun address(address: String) = apply { this.address = address }
        fun deviceKey(deviceKey: String) = apply { this.deviceKey = deviceKey }
        fun deviceType(deviceType: String) = apply { this.deviceType = deviceType }
        fun updateKey(updateKey: String) = apply { this.updateKey = updateKey }
        /**
         * A value of 0 means a single attempt with no retry.
         */
        fun retryConnectCount(count: Int) = apply { this.retryConnectCount = count }
        /**
         * The session copies these values when it is built, so later changes to the builder do not
         * affect it.
         */
        fun build(): ISession = Bike3In1Session(this)
    }
}
