/*
 * Keeps one Bluetooth session per MAC address and runs its connection lifecycle, turning session
 * callbacks into bus events for the rest of the app. connect validates and uppercases the MAC,
 * reuses or builds a session, attaches a listener and starts connecting; when the session becomes
 * ready, that listener subscribes to upgrade progress, rear gear, front gear and version/battery
 * notifications and re-posts their decoded results. The shared map is the only state, and the
 * disconnect helpers differ in whether they also drop the entry or clear the listener. Other
 * lookups use the MAC as passed, so they match only uppercase MACs.
 */
package com.obmerix.commonutils.utils

import android.bluetooth.BluetoothDevice
import android.text.TextUtils
import android.util.Log
import androidx.annotation.DrawableRes
import com.soltavex.support.ble.core.IResp
import com.soltavex.support.ble.core.ISession
import com.soltavex.support.ble.core.ISessionCall
import com.soltavex.support.ble.core.NotifyCallback
import com.soltavex.support.ble.exception.BleException
import com.soltavex.support.ble.protocol.bike.model.FrontStatusResult
import com.soltavex.support.ble.protocol.bike.model.GearResult
import com.soltavex.support.ble.protocol.bike.model.TransmissionVersionInfoResult
import com.soltavex.support.ble.protocol.bike.model.UpgradeProgressResult
import com.soltavex.support.ble.rover.CommandManager
import com.soltavex.support.ble.session.ISessionListener
import com.soltavex.support.ble.session.SimpleSessionListener
import com.soltavex.support.ble.session.sub.Bike3In1Session
import com.soltavex.support.ble.utils.BufferConverter
import com.obmerix.commonutils.R
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.event.DeviceEvent
import com.obmerix.commonutils.network.bean.GearAllInfoBean
import java.util.Locale

object DeviceManager {
    /**
     * Keyed by the uppercase form produced in connect; entries outlive a plain disconnect until
     * delete, disconnectAfter, removeMac or destroy removes them.
     */
    private val map = HashMap<String, ISession>()
    var TAG = "DeviceManager"

    /**
     * A null or empty MAC shows an error toast, while a malformed one returns silently.
     * Uppercasing makes "aa:bb:..." and "AA:BB:..." share one session, and calling again on an
     * unconnected session replaces its listener.
     */
    fun connect(macStr: String?, password: String?, typeKey: String, listener: ISessionListener? = null) {
        if (macStr == null || TextUtils.isEmpty(macStr)) {
            Kit.showErrorToast(R.string.public_module_mac_null)
            return
        }
        if (!isCorrectMac(macStr)) return
        val formatMac = macStr.uppercase(Locale.getDefault())
        // getOrElse is inline, so the return inside the lambda exits connect itself when no
        // session can be built, and nothing is stored in the map.
        val session = map.getOrElse(formatMac) {
            val newSession = createSession(typeKey, formatMac, password)
            if (newSession != null) {
                map[formatMac] = newSession
                newSession
            } else {
                Kit.showErrorToast(R.string.front_page_add_device_lf_device_no_suport)
                return
            }
        }
        // A connected session skips setup entirely and only gets an informational toast, so its
        // existing listener and subscriptions stay in place.
        if (!session.isConnect()) {
            session.setListener(object : SimpleSessionListener() {
                override fun onConnecting() {
                    listener?.onConnecting()
                    Log.d(TAG, "onConnecting")
                    BusUtils.post(DeviceEvent(formatMac, DeviceEvent.STATUS_CONNECTING))
                }

                override fun onConnected() {
                    listener?.onConnected()
                    Log.d(TAG, "连接成功")
                }

                // All four notification subscriptions are registered before STATUS_CONNECTED is
                // posted, so handlers of that event find them already active; only the
                // version/battery result is posted non-sticky.
                override fun onReady() {
                    Log.d(TAG, "onReady()++")
                    listener?.onReady()
                    session.call(CommandManager.getBlCommand().upgradeProgressMonitoring())
                        .subscribe(object : NotifyCallback<UpgradeProgressResult> {
                            override fun onSuccess(
                                call: ISessionCall<UpgradeProgressResult>,
                                data: IResp<UpgradeProgressResult>
                            ) {
                                data.result?.let { result ->
                                    BusUtils.postSticky(CommonEvent(CommonEvent.DEVICE_FIRMWARE_UPLOAD, result.percentage))
                                    Log.d(TAG, "onReady0xC1指令，显示文件上传进度$result")
                                }
                            }
                        })

                    session.call(CommandManager.getBlCommand().serverReportGear())
                        .subscribe(object : NotifyCallback<GearResult> {
                            override fun onSuccess(call: ISessionCall<GearResult>, data: IResp<GearResult>) {
                                Log.d(TAG, "onReady后拨数据")
                                data.result?.let { result ->
                                    BusUtils.postSticky(CommonEvent(CommonEvent.GET_BACK_GEAR_RESULT, result.currentGear.toInt()))
                                    Log.d("后拨=====", result.toString())
                                }
                            }
                        })

                    session.call(CommandManager.getBlCommand().frontStatusReport())
                        .subscribe(object : NotifyCallback<FrontStatusResult> {
                            override fun onSuccess(
                                call: ISessionCall<FrontStatusResult>,
                                data: IResp<FrontStatusResult>
                            ) {
                                data.result?.let { result ->
                                    val front = PublicUtils.frontGearSwitch(result.currentFrontGear)
                                    BusUtils.postSticky(CommonEvent(CommonEvent.GET_HEAD_GEAR_RESULT, front))
                                    Log.d(TAG, "onReady前拨=====$result")
                                }
                            }
                        })

                    //获取版本电量信息
                    session.call(CommandManager.getBlCommand().getTransmissionVersionInfo(0, 12))
                        .subscribe(object : NotifyCallback<TransmissionVersionInfoResult> {
                            override fun onSuccess(
                                call: ISessionCall<TransmissionVersionInfoResult>,
                                data: IResp<TransmissionVersionInfoResult>
                            ) {
                                data.result?.let { result ->
                                    val bufferConverter = BufferConverter(result.data)
                                    LogUtils.d(TAG, "获取版本电量信息数据: ${PublicUtils.toString(result.data)}")

                                    // Fields are read sequentially, so this order is the payload
                                    // layout: u16 power, u16 right power, two skipped bytes, u16
                                    // head power, u16 left power, two skipped bytes, then a u8
                                    // protect flag, thirteen bytes in all; reordering or dropping
                                    // a skip read shifts every later field.
                                    val powerValue = bufferConverter.u16
                                    // Right and left values are scaled by 0.01, so a raw 1234
                                    // becomes 12.34 before being rounded to two places.
                                    val rightPowerValue = PublicUtils.getDouble(bufferConverter.u16.toString()) * 0.01
                                    bufferConverter.u8
                                    bufferConverter.u8
                                    val headPowerValue = bufferConverter.u16
                                    val leftPowerValue = PublicUtils.getDouble(bufferConverter.u16.toString()) * 0.01
                                    bufferConverter.u8
                                    bufferConverter.u8
                                    val protect = bufferConverter.u8

                                    val gearAllInfoBean = GearAllInfoBean().apply {
                                        power = powerValue
                                        rightPower = ArithUtil.round(rightPowerValue, 2)
                                        headPower = headPowerValue
                                        leftPower = ArithUtil.round(leftPowerValue, 2)
                                        // Any nonzero protect byte maps to 1 and zero maps to 2,
                                        // so 0 is never stored in this field.
                                        ptotect = if (protect != 0) 1 else 2
                                    }

                                    BusUtils.post(CommonEvent(CommonEvent.DEVICE_NOTIFY_INFO, gearAllInfoBean))
                                }
                            }
                        })
                    BusUtils.post(DeviceEvent(formatMac, DeviceEvent.STATUS_CONNECTED))
                }

                override fun onDisconnected() {
                    listener?.onDisconnected()
                    Log.d(TAG, "onDisconnected$formatMac")
                    BusUtils.post(DeviceEvent(formatMac, DeviceEvent.STATUS_DISCONNECTED))
                }

                override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {
                    listener?.onError(device, message, errorCode)
                    Log.d(TAG, "onError,$message")
                }

                override fun onDeviceNoSupport() {
                    listener?.onDeviceNoSupport()
                    Log.d(TAG, "onDeviceNoSupport")
                    BusUtils.post(DeviceEvent(formatMac, DeviceEvent.STATUS_DEVICE_NO_SUPPORT))
                }

                override fun onDeviceNoFound() {
                    listener?.onDeviceNoFound()
                    Log.d(TAG, "onDeviceNoFound")
                    BusUtils.post(DeviceEvent(formatMac, DeviceEvent.STATUS_DEVICE_NO_FOUND))
                }
            })
            // Only BleException is caught here; it is reported as Bluetooth being off, with a
            // toast and a STATUS_BLUETOOTH_IS_NOT_TURNED_ON event.
            try {
                session.connect()
            } catch (e: BleException) {
                Kit.showErrorToast(R.string.front_page_bluetooth_connection_bluetooth_un_enable)
                BusUtils.post(DeviceEvent(formatMac, DeviceEvent.STATUS_BLUETOOTH_IS_NOT_TURNED_ON))
            }
        } else {
            Kit.showToast(R.string.front_page_bluetooth_connection_device_has_been_connected)
        }
    }

    /**
     * Accepts exactly six colon-separated pairs of hex digits in either case, such as
     * "0a:1B:2c:3D:4e:5F"; dashes, missing separators or extra characters fail because matches
     * requires the whole string.
     */
    private fun isCorrectMac(mac: String): Boolean {
        val regex = "[A-Fa-f0-9][A-Fa-f0-9]:[A-Fa-f0-9][A-Fa-f0-9]:[A-Fa-f0-9][A-Fa-f0-9]:[A-Fa-f0-9][A-Fa-f0-9]:[A-Fa-f0-9][A-Fa-f0-9]:[A-Fa-f0-9][A-Fa-f0-9]"
        return Regex(regex).matches(mac)
    }

    /**
     * The session is built with the uppercase MAC as its address, a key from getDefaultPsw and a
     * retry count of zero.
     */
    private fun createSession(type: String, mac: String, psw: String?): ISession? {

        return Bike3In1Session.Builder()
            .address(mac)
            .deviceKey(getDefaultPsw(type, psw))
            .deviceType("D0")
            .updateKey("YOUR_UPDATE_KEY")
            .retryConnectCount(0)
            .build()
    }

    /**
     * Leaves the session in the map with its listener attached, so a later connect reuses the same
     * session object.
     */
    fun disconnect(mac: String?) {
        LogUtils.d(TAG, "手动断开连接: $mac")
        map[mac]?.disConnect()
    }

    /**
     * Unlike disconnect, this also detaches the listener and removes the entry, so the next
     * connect builds a new session.
     */
    fun disconnectAfter(mac: String?) {
        map[mac]?.let {
            LogUtils.d(TAG, "当前连接状态" + it.isConnect())
            it.disConnect()
            it.setListener(null)
            map.remove(mac)
        }
    }

    fun getSession(mac: String?): ISession? {
        return if (mac == null) null else map[mac]
    }

    /**
     * Removes the entry after disconnecting but leaves the listener attached to the session.
     */
    fun delete(mac: String?) {
        disconnect(mac)
        map.remove(mac)
    }

    /**
     * Drops the entry without disconnecting; the session itself is not closed here.
     */
    fun removeMac(mac: String?) {
        map.remove(mac)
    }

    /**
     * Returns false for null, empty or unknown MACs.
     */
    fun isConnect(mac: String?): Boolean {
        if (TextUtils.isEmpty(mac)) {
            return false
        }
        return map[mac]?.isConnect() == true
    }

    /**
     * True only when a current MAC is stored and its session in the map is connected; a stored but
     * disconnected device returns false.
     */
    fun isConnectOrAdded(): Boolean {
        val mac = SpUtils.getStringNotSp("current_device_mac") ?: ""
        return !TextUtils.isEmpty(mac) && isConnect(mac)
    }

    /**
     * Disconnects every session, then empties the map; listeners are not cleared.
     */
    fun destroy() {
        for ((_, value) in map) {
            value.disConnect()
        }
        map.clear()
    }

    /**
     * An empty or null stored password falls back to a fixed default key; otherwise the stored
     * value is decrypted with AESUtil.PHONE_KEY.
     */
    private fun getDefaultPsw(type: String, psw: String?): String {
        return if (TextUtils.isEmpty(psw)) {
            "YOUR_DEVICE_KEY"
        } else {
            AESUtil.aesDecrypt(psw, AESUtil.PHONE_KEY)
        }
    }

    /**
     * Only "EDS TX" maps to a distinct drawable; every other key, including unknown ones, gets the
     * default icon.
     */
    @DrawableRes
    fun getDeviceIcon(typeKey: String): Int {
        return when (typeKey) {
            "LF_GEARS" -> R.drawable.default_device
            "EDS GeX" -> R.drawable.default_device
            "EDS OX2.0" -> R.drawable.default_device
            "EDS TX" -> R.drawable.eds_ox_back
            else -> R.drawable.default_device
        }
    }

    /**
     * True for the four listed type keys only; null or any other string returns false.
     */
    fun isTargetDevice(typeKey: String?): Boolean {
        when (typeKey) {
            "LF_GEARS" -> return true
            "EDS GeX" -> return true
            "EDS OX2.0" -> return true
            "EDS TX" -> return true
        }
        return false
    }

    /**
     * 注意：业务层只管理连接一个
     * 如果当前连接的某个mac，印是mac就不去做操作
     */
    fun otherDeviceDisconnection(mac: String?) {
        // An empty mac disconnects every connected session; otherwise the key equal to mac,
        // compared case-sensitively, is skipped. Sessions stay in the map.
        for ((key, value) in map) {
            if (!TextUtils.isEmpty(mac) && mac.equals(key)) continue
            if (isConnect(key)) {
                disconnect(key)
            }
        }
    }

    /**
     * Same loop as otherDeviceDisconnection but with no key skipped; entries stay in the map for
     * reuse.
     */
    fun AllDeviceDisconnection() {
        for ((key, value) in map) {
            if (isConnect(key)) {
                disconnect(key)
            }
        }
    }
}
