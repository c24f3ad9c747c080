/*
 * Drives a GATT connection through a fixed chain of callbacks: connection state, MTU, service
 * discovery, then descriptor write, and only after that marks the link up. close clears gatt, so
 * onConnectionStateChange ignores callbacks from a connection that has been dropped. Writes wait
 * on a semaphore that onCharacteristicWrite releases.
 */
package com.soltavex.support.ble.link

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.os.Build
import com.soltavex.support.ble.profile.ProfileManager
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * The GATT link to one device: connect, request the MTU, discover the profile's service, enable
 * notifications on its notify characteristic; then frames are written to the write characteristic
 * (split to MTU - 3, one write in flight) and notifications are handed on as they come.
 */
@SuppressLint("MissingPermission")
class GattLink(val device: BluetoothDevice, private val profile: ProfileManager, private val events: Events) : BluetoothGattCallback() {

    interface Events {
        fun onLinkUp()
        fun onLinkDown()
        fun onConnectFailed(status: Int)
        fun onNoSupport()
        fun onData(value: ByteArray)
    }

    @Volatile
    private var gatt: BluetoothGatt? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * 23 is the default ATT MTU before negotiation, leaving 20 data bytes per chunk; onMtuChanged
     * raises it.
     */
    private var mtu = 23
    /**
     * Starts with no permits; each successful onCharacteristicWrite adds one, and write waits for
     * one per chunk.
     */
    private val written = Semaphore(0)

    @Volatile
    var isUp = false
        private set

    fun open() {
        gatt = device.connectGatt(LinkGlobalSetting.context(), false, this, BluetoothDevice.TRANSPORT_LE)
    }

    /** Closes without reporting: the caller reports. */
    fun close() {
        isUp = false
        val g = gatt ?: return
        // Clearing gatt makes onConnectionStateChange ignore the disconnect that follows, so close
        // itself reports nothing.
        gatt = null
        g.disconnect()
        g.close()
    }

    /** Blocks until every chunk is written; call it off the main thread. */
    @Throws(IOException::class)
    fun write(frame: ByteArray) {
        val g = gatt
        val c = writeCharacteristic
        if (g == null || c == null || !isUp) throw IOException("not connected")
        var offset = 0
        while (offset < frame.size) {
            // A chunk holds at most mtu - 3 bytes: with mtu 247, a 300-byte frame goes out as 244
            // bytes, then 56.
            val chunk = frame.copyOfRange(offset, minOf(frame.size, offset + mtu - 3))
            // Drops any stray permit so only this chunk's completion can end the wait.
            written.drainPermits()
            val started = if (Build.VERSION.SDK_INT >= 33) {
                g.writeCharacteristic(c, chunk, c.writeType) == BluetoothStatusCodes.SUCCESS
            } else {
                @Suppress("DEPRECATION")
                c.value = chunk
                @Suppress("DEPRECATION")
                g.writeCharacteristic(c)
            }
            // A write that doesn't start, a failed status (no release) or no confirmation within
            // WRITE_TIMEOUT ms throws; chunks already written stay sent.
            if (!started || !written.tryAcquire(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)) throw IOException("write failed")
            offset += chunk.size
        }
    }

    override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
        if (g != gatt) return
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            // If the MTU request can't start, discovery runs at once and mtu stays 23.
            if (!g.requestMtu(LinkGlobalSetting.MTU)) g.discoverServices()
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // close resets isUp, so it is read first to tell a dropped working link from a connect
            // that never finished.
            val wasUp = isUp
            close()
            if (wasUp) events.onLinkDown() else events.onConnectFailed(status)
        }
    }

    override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
        // A failed MTU exchange keeps the previous size; discovery follows either way.
        if (status == BluetoothGatt.GATT_SUCCESS) this.mtu = mtu
        g.discoverServices()
    }

    override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
        // The main service comes first, then each alternate, built by index from the three arrays;
        // notifyArray and writeArray must be at least as long as serviceArray.
        val uuids = listOf(Triple(profile.service, profile.write, profile.notify)) +
            profile.serviceArray.indices.map { Triple(profile.serviceArray[it], profile.writeArray[it], profile.notifyArray[it]) }
        // The first entry whose service, both characteristics and descriptor exist, and whose
        // notification can be enabled, is used; the others are skipped.
        for ((service, write, notify) in uuids) {
            val s = g.getService(service) ?: continue
            val w = s.getCharacteristic(write) ?: continue
            val n = s.getCharacteristic(notify) ?: continue
            val cccd = n.getDescriptor(CCCD) ?: continue
            if (!g.setCharacteristicNotification(n, true)) continue
            writeCharacteristic = w
            val value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            if (Build.VERSION.SDK_INT >= 33) {
                // The link comes up only once onDescriptorWrite answers this write.
                g.writeDescriptor(cccd, value)
            } else {
                @Suppress("DEPRECATION")
                cccd.value = value
                @Suppress("DEPRECATION")
                g.writeDescriptor(cccd)
            }
            return
        }
        events.onNoSupport()
    }

    override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // isUp is set before onLinkUp, so writes made from that handler pass write's check.
            isUp = true
            events.onLinkUp()
        } else {
            events.onNoSupport()
        }
    }

    override fun onCharacteristicWrite(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        // A failed write releases nothing, so write times out on it.
        if (status == BluetoothGatt.GATT_SUCCESS) written.release()
    }

    override fun onCharacteristicChanged(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        events.onData(value)
    }

    @Deprecated("Deprecated in Java")
    override fun onCharacteristicChanged(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT < 33) events.onData(characteristic.value)
    }

    companion object {
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        const val WRITE_TIMEOUT = 3000L
    }
}
