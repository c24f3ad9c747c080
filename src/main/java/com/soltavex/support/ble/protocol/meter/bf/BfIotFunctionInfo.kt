/*
 * Decodes a device's IoT function table from a fixed-layout byte buffer into public fields, then
 * renders those fields as English or Chinese text. setBuffer walks one BufferConverter2 cursor
 * through the buffer, reading numbers, byte blocks and ASCII text and skipping gaps. The order of
 * those reads therefore defines the byte layout. toString and toStringCn only read the fields
 * afterwards, turning several 0/1 flags into on/off words. Every field keeps its prior value until
 * setBuffer gets at least 153 bytes.
 */
package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter2
import com.soltavex.support.ble.utils.HexString

/**
 * iot function table information
 */
class BfIotFunctionInfo : BufferDeserializable {
    /**
     * Holds the last accepted input buffer itself (the same array reference, not a copy), so later
     * changes to the caller's array show up here.
     */
    var data: ByteArray = ByteArray(0)
    var sign: Int = 0
    var power: Int = 0
    /**
     * Six sensor bytes rendered through HexString rather than kept as raw bytes.
     */
    var speedSenser: String = ""
    var lockStatus: Int = 0
    var backupPower: Int = 0
    var backupCharge: Int = 0
    var vibrationLevel: Int = 0
    var voiceStatus: Int = 0
    var playVoice: Int = 0
    var voiceLevel: Int = 0
    var moveAlarm: Int = 0
    var fallAlarm: Int = 0
    var removeAlarm: Int = 0
    var lowPowerAlarm: Int = 0
    /**
     * Read as an unsigned 32-bit value, so it is stored in a Long to keep values above
     * Int.MAX_VALUE positive.
     */
    var timestamp: Long = 0
    /**
     * The only signed 32-bit read in the layout, so negative zone offsets survive.
     */
    var timezone:Int=0
    var gpsInterval: Int = 0
    var gpsType: Int = 0
    var wifiLocation: Int = 0
    var transportModel: Int = 0
    var v36_charge: Int = 0
    var ble_log: Int = 0
    var ride_route: Int = 0
    var sleep_time: Int = 0
    var theft_mode: Int = 0
    var autoTheftMode: Int = 0
    var isMeter: Int = 0
    var reportingInterval: Int = 0
    var locationTimestamp: Long = 0
    var locationStatus: Int = 0
    /**
     * Raw 8-byte ASCII text from the buffer; it is not parsed into a number, and its hemisphere
     * comes separately from latitudeHemisphere.
     */
    var latitude: String = ""
    var latitudeHemisphere: Int = 0
    var longitude: String = ""
    var longitudeHemisphere = 0
    var gpsNum: Int = 0
    var accuracy: Int = 0
    var altitude: Int = 0
    var alarmBell: Int = 0
    var rideStatus: Int = 0
    var bleProtocolVersion: Int = 0
    var networkProtocolVersion: Int = 0
    var antiTheftAutoShutdownTime: Long = 0
    /**
     * Starts as 16 zero bytes and is replaced by the 16 bytes at the end of the decoded layout.
     */
    var meterPwd: ByteArray = ByteArray(16)

    /**
     * Reads fields strictly in order from byte 0. Each getU8 advances one byte, getU16 two, getU32
     * and getS32 four, and getBytes or getAsciiString the given count, so inserting or removing a
     * read shifts every later field.
     */
    override fun setBuffer(buffer: ByteArray) {
        val thisBuffer = buffer
        // Too-short input is ignored silently: no field changes, and data keeps its previous
        // buffer. The reads below consume 149 bytes (for example, meterPwd ends at byte 148), so
        // 153 bytes covers them all.
        if (thisBuffer.size < 153) return
        // Assigned only after the length check passes, so data always matches the fields decoded
        // from it.
        data = thisBuffer
        // One cursor for the whole decode, so the positions below add up: sign is at 0–1, power at
        // 2–3, sensor bytes at 4–9 and lockStatus at 10.
        val conv = BufferConverter2(thisBuffer)
        sign = conv.getU16() // signal value
        power = conv.getU16() // Power
        speedSenser = HexString.valueOf(conv.getBytes(6)) // Acceleration sensor
        lockStatus = conv.getU8() // Status
        // Skips bytes 11–43, so backupPower is read from bytes 44–45.
        conv.offset(33)
        backupPower = conv.getU16() // Backup battery low power threshold
        backupCharge = conv.getU8() // Actively turn on the system to charge the backup battery
        vibrationLevel = conv.getU8() // Vibration Level
        voiceStatus = conv.getU8() // voice prompt master switch
        playVoice = conv.getU8() // Playing Voice
        // Skips bytes 50–52 after playVoice at 49, so voiceLevel lands at byte 53.
        conv.offset(3)
        voiceLevel = conv.getU8() // voice function volume level
        moveAlarm = conv.getU8() // Move alarm
        fallAlarm = conv.getU8() // down alarm
        removeAlarm = conv.getU8() // Illegal removal alarm
        lowPowerAlarm = conv.getU8() // IOT low battery alarm
        timestamp = conv.getU32() // System time
        // timestamp takes bytes 58–61 and timezone takes 62–65.
        timezone = conv.getS32() // Time zone
        // Skips bytes 66–75, so gpsInterval is read from 76–77.
        conv.offset(10)
        gpsInterval = conv.getU16() // Tracking Interval
        gpsType = conv.getU8()  // GPS position
        wifiLocation = conv.getU8() // WIFI auxiliary positioning
        transportModel = conv.getU8() // Transport Mode
        v36_charge = conv.getU8() // vehicle power on state
        ble_log = conv.getU8() // Bluetooth printing log
        ride_route = conv.getU8() // Ride Track
        sleep_time = conv.getU8() // Lock Sleep
        theft_mode = conv.getU8() // anti-theft mode
        autoTheftMode = conv.getU8() // automatic anti-theft mode
        isMeter = conv.getU8() // with or without meter
        reportingInterval = conv.getU8()  // network reporting interval
        locationTimestamp = conv.getU32() // location timestamp
        locationStatus = conv.getU8() // Location Status
        // Latitude spans bytes 94–101, its hemisphere is at 102, and longitude spans 103–110.
        latitude = conv.getAsciiString(8) // latitude
        latitudeHemisphere = conv.getU8() // North or South Latitude
        longitude = conv.getAsciiString(8) // Longitude
        longitudeHemisphere = conv.getU8() // East or West Longitude
        gpsNum = conv.getU8() // number of satellites
        accuracy = conv.getU8() // Positioning accuracy
        altitude = conv.getU16() // Sea level altitude
        // The two skips together pass over bytes 116–122 after altitude at 114–115, so alarmBell
        // is read from byte 123.
        conv.offset(5)
        conv.offset(2)
        alarmBell = conv.getU8() // Alarm switch
        rideStatus = conv.getU8() // ride status
        bleProtocolVersion = conv.getU16() // Bluetooth protocol version
        networkProtocolVersion = conv.getU16() // Network Protocol Version
        antiTheftAutoShutdownTime = conv.getU32() // The automatic shutdown time of the anti-theft mode is in seconds
        // Last read: bytes 133–148, after the U32 shutdown time at 129–132.
        meterPwd = conv.getBytes(16) // Modify the password of the meter
    }


    /**
     * Only exact codes get named states: lockStatus 1 prints "unlock" and any other value prints
     * "lock", gpsType 1 is single and 2 is continuous with anything else shown as off, and
     * sleep_time 0 prints "off" while 30 prints "30 minutes". Alarm, location and version fields
     * print as raw numbers.
     */
    override fun toString(): String {
        return (
                "IOT-function table information(" +
                "signal value=" + sign +
                ", power=" + power + "%" +
                ", accelerometer=" + speedSenser +
                ", status=" + (if (lockStatus == 1) "unlock" else "lock") +
                ", backup battery is low Power threshold=" + backupPower +
                ",Actively turn on the system to charge the backup battery=" +
                (if (backupCharge == 1) "ON" else "OFF") +
                ", vibration level=" + vibrationLevel + " file" +
                ", voice prompt master switch=" + (if (voiceStatus == 1) "on" else "off") +
                ", playing voice=" + playVoice +
                ", voice function volume level=" + voiceLevel + " file" +
                " ,Move Alarm=" + moveAlarm +
                ", Down Alarm=" + fallAlarm +
                ", Illegal removal alarm=" + removeAlarm +
                ", IOT low battery alarm=" + lowPowerAlarm +
                ", system time=" + timestamp +
                ", time zone time difference: " + timezone +
                ", location tracking interval: " + gpsInterval +
                ",Positioning function: " + (if (gpsType == 1) "single positioning" else if (gpsType == 2) "continuous positioning" else "off") +
                ",WIFI auxiliary positioning function: " + (if (wifiLocation == 1) "on" else "off") +
                ", transport mode: " + (if (transportModel == 1) "on" else "off") +
                ", vehicle 36V power on status: " + (if (v36_charge == 1) "on" else "off") +
                " , bluetooth print log: " + (if (ble_log == 1) "on" else "off") +
                ", riding Track: " + (if (ride_route == 1) "on" else "off") +
                "), lock sleep: " + (if (sleep_time == 0) "off" else "$sleep_time minutes") +
                ", anti-theft mode: " + (if (theft_mode == 1) "on" else "off") +
                ", automatic Anti-theft mode: " + (if (autoTheftMode == 1) "on" else "off") +
                ",Whether with a meter: " + (if (isMeter == 1) "Has a meter" else "No meter") +
                ", network reporting interval: " + reportingInterval +
                ", location timestamp: " + locationTimestamp +
                ", location status: " + locationStatus +
                ", latitude: " + latitude +
                ", latitude hemisphere: " + latitudeHemisphere +
                ", longitude: " + longitude +
                ", longitude hemisphere: " + longitudeHemisphere +
                ", number of satellites: " + gpsNum +
                ", positioning accuracy: " + accuracy +
                ", altitude: " + altitude +
                ", alarm switch: " + alarmBell +
                ", riding status: $rideStatus" +
                ", the Bluetooth protocol version supported by the device: " + bleProtocolVersion +
                ", the network protocol version supported by the device: " + networkProtocolVersion +
                ", the automatic shutdown time of the anti-theft mode, in seconds: " + antiTheftAutoShutdownTime +
                ",Modify the password of the meter: default 1234; the value of each bit is 1-4: " + HexString.valueOf(meterPwd) +
                ')'
                )
    }

    /**
     * Chinese rendering of the same fields, using the same value-to-word rules as toString. For
     * example, sleep_time 30 prints as 30分钟 and 0 as 关闭. meterPwd is again shown through
     * HexString.
     */
    fun toStringCn(): String {
        return ("IOT-功能表信息(" +
                "信号值=" + this.sign +
                ", 电量=" + this.power + "%" +
                ", 加速度传感器=" + this.speedSenser +
                ", 状态=" + (if (this.lockStatus == 1) "解锁" else "上锁") +
                ", 备用电池低电量阈值=" + this.backupPower +
                ",主动开启系统给备用电池充电功能=" + (if (this.backupCharge == 1) "开启" else "关闭") +
                ",震动等级=" + this.vibrationLevel + "档" +
                ",语音提示总开关=" + (if (this.voiceStatus == 1) "开启" else "关闭") +
                ",播放语音=" + this.playVoice +
                ",语音功能音量大小=" + this.voiceLevel + "档" +
                ",移动报警=" + this.moveAlarm +
                ",倒地报警=" + this.fallAlarm +
                ",非法拆除报警=" + this.removeAlarm +
                ",IOT低电量报警=" + this.lowPowerAlarm +
                ",系统时间=" + this.timestamp +
                ",时区时差:" + this.timezone +
                ",定位追踪间隔:" + this.gpsInterval +
                ",定位功能:" + (if (this.gpsType == 1) "单次定位" else if (this.gpsType == 2) "持续定位" else "关闭") +
                ",WIFI辅助定位功能:" + (if (this.wifiLocation == 1) "开启" else "关闭") +
                ",运输模式:" + (if (this.transportModel == 1) "开启" else "关闭") +
                ",车辆36V电源开启状态:" + (if (this.v36_charge == 1) "开启" else "关闭") +
                " ,蓝牙打印log:" + (if (this.ble_log == 1) "开启" else "关闭") +
                ",骑行轨迹:" + (if (this.ride_route == 1) "开启" else "关闭") +
                "),关锁休眠:" + (if (this.sleep_time == 0) "关闭" else "${this.sleep_time}分钟") +
                ",防盗模式:" + (if (this.theft_mode == 1) "开启" else "关闭") +
                ",自动防盗模式:" + (if (autoTheftMode == 1) "开启" else "关闭") +
                ",是否带仪表:" + (if (isMeter == 1) "有仪表" else "无仪表") +
                ",网络上报间隔:" + this.reportingInterval +
                ",定位时间戳:" + this.locationTimestamp +
                ",定位状态:" + this.locationStatus +
                ",纬度:" + this.latitude +
                ",纬度半球:" + this.latitudeHemisphere +
                ",经度:" + this.longitude +
                ",经度半球:" + this.longitudeHemisphere +
                ",卫星个数:" + this.gpsNum +
                ",定位精度:" + this.accuracy +
                ",海拔高度:" + this.altitude +
                ",警铃开关:" + this.alarmBell +
                ",骑行状态:" + this.rideStatus +
                ",设备支持的蓝牙协议版本:" + this.bleProtocolVersion +
                ",设备支持的网络协议版本:" + this.networkProtocolVersion +
                ",防盗模式自动关机时间 单位秒:" + this.antiTheftAutoShutdownTime +
                ",修改仪表的密码：默认1234 ；每位值为1-4: " + HexString.valueOf(this.meterPwd) +
                ')')
    }
}
