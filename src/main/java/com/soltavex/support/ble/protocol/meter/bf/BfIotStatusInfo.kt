/*
 * Decodes an IoT status payload from a BLE meter into plain integer fields and renders them as
 * English or Chinese text. setBuffer runs through the byte layout given in each field's comment,
 * reading fields in order. Each field is read only if the buffer is long enough to hold it, so a
 * short payload fills only the leading fields. Fields that are not reached keep their earlier
 * values, which are 0 on a new instance. Both text methods print the stored raw values without
 * scaling, so unit hints appear only as labels.
 */
package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter2

class BfIotStatusInfo : BufferDeserializable {
    /**
     * 0	u8	IOT battery level
     */
    var iotPower: Int = 0

    /**
     * 1	u8	Network Connection Status
     */
    var networkStatus: Int = 0

    /**
     * 2	u8	Signal
     */
    var signal: Int = 0

    /**
     * 3	u8	Lock Status
     */
    var lockStatus: Int = 0

    /***
     *4	u8	Headlight status
     */
    var light: Int = 0

    /**
     * 5	u8	Current Gear
     *
     */
    var currentGear: Int = 0

    /**
     * 6	u8	Total Gears
     *
     */
    var totalGear: Int = 0

    /**
     * 7	u8	Vehicle Battery level
     *
     */
    var bikePower: Int = 0

    /**
     * 8	u8	Sports mode
     *
     */
    var sportModel: Int = 0

    /**
     * 9-10	u16	Speed
     *
     */
    var speed: Int = 0

    /**
     * 11-14	u32	Single mileage
     *
     */
    var singleMileage: Long = 0

    /**
     * 15-16	u16	Calories
     *
     */
    var calories: Int = 0

    /**
     * 17-18	u16	Remaining mileage	0.01KM
     *
     */
    var emainingMileage: Int = 0

    /**
     * 19-20	u16	Total Mileage
     *
     */
    var totalMileage: Int = 0

    /**
     * 21	u8	Riding time	min
     *
     */
    var ridingTime: Int = 0

    /**
     * 22	u8	Number of satellites	Number of GPS satellites
     *
     */
    var gpsNumber: Int = 0

    /**
     * 23	u8	The current anti-theft state of the vehicle	0 close 1 open
     *
     */
    var antiTheftStatus: Int = 0

    /**
     * 24-27	u32	Total calories	unit → kcal
     *
     */
    var totalCalories: Long = 0

    /**
     * 28-31	u32	total riding time	Unit → minutes
     *
     */
    var totalRideTime: Long = 0

    /**
     * 32	u8	current metric unit	0 metric 1 imperial units
     *
     */
    var unit: Int = 0

    /**
     * 33	u8	vehicle current error code
     *
     */
    var vehicleErrorCode: Int = 0

    /**
     * 34	u8	IOT current error code
     *
     */
    var iotErrorCode: Int = 0

    /**
     * 35-36	u16	ridingAverageSpeed	0.1 KM/H
     *
     */
    var rideAverageSpeed: Int = 0

    /**
     * 37-38	u16	ridingMaxSpeed	0.1KM/H
     *
     */
    var rideMaxSpeed: Int = 0

    var data = byteArrayOf()

    /**
     * Each length threshold is the index of the last byte of its field, so a field is read only
     * when all of its bytes are present. The thresholds only rise, so once one check fails every
     * later check fails too. This keeps each read lined up with the byte offsets in the field
     * comments. Nothing is reset here, so calling this again with a shorter buffer leaves the tail
     * fields holding values from the previous call.
     */
    override fun setBuffer(buffer: ByteArray) {
        var converter = BufferConverter2(buffer)
        // An empty buffer skips every read, so all fields stay as they were.
        if (buffer.size != 0) {
            iotPower = converter.u8.toInt()
        }
        if (buffer.size > 1) {
            networkStatus = converter.u8.toInt()
        }
        if (buffer.size > 2) {
            signal = converter.u8.toInt()
        }
        if (buffer.size > 3) {
            lockStatus = converter.u8.toInt()
        }
        if (buffer.size > 4) {
            light = converter.u8.toInt()
        }
        if (buffer.size > 5) {
            currentGear = converter.u8.toInt()
        }
        if (buffer.size > 6) {
            totalGear = converter.u8.toInt()
        }
        if (buffer.size > 7) {
            bikePower = converter.u8.toInt()
        }
        if (buffer.size > 8) {
            sportModel = converter.u8.toInt()
        }
        // The threshold jumps from 8 to 10 because speed is a u16 at bytes 9-10. A 10-byte payload
        // stops after sportModel and leaves speed unchanged, while an 11-byte payload reads it.
        if (buffer.size > 10) {
            speed = converter.u16.toInt()
        }
        // The u32 value is stored directly as a Long with no toInt, so readings above
        // Int.MAX_VALUE keep their full range.
        if (buffer.size > 14) {
            singleMileage = converter.u32
        }
        if (buffer.size > 16) {
            calories = converter.u16.toInt()
        }
        if (buffer.size > 18) {
            // The value is kept in the raw 0.01 km unit: raw 1234 means 12.34 km, and no
            // conversion happens here or in either text method.
            emainingMileage = converter.u16.toInt()
        }
        if (buffer.size > 20) {
            totalMileage = converter.u16.toInt()
        }
        if (buffer.size > 21) {
            ridingTime = converter.u8.toInt()
        }
        if (buffer.size > 22) {
            gpsNumber = converter.u8.toInt()
        }
        if (buffer.size > 23) {
            antiTheftStatus = converter.u8.toInt()
        }
        // Bytes 24-27 require a payload of at least 28 bytes; with 26 bytes, decoding ends after
        // antiTheftStatus.
        if (buffer.size > 27) {
            totalCalories = converter.u32
        }
        if (buffer.size > 31) {
            totalRideTime = converter.u32
        }
        if (buffer.size > 32) {
            unit = converter.u8.toInt()
        }
        if (buffer.size > 33) {
            vehicleErrorCode = converter.u8.toInt()
        }
        if (buffer.size > 34) {
            iotErrorCode = converter.u8.toInt()
        }
        if (buffer.size > 36) {
            rideAverageSpeed = converter.u16.toInt()
        }
        // A full status needs 39 bytes, and any bytes past index 38 are ignored.
        if (buffer.size > 38) {
            rideMaxSpeed = converter.u16.toInt()
        }
    }

    /**
     * Speeds and mileages are printed as raw integers with their unit in parentheses. For example,
     * rideMaxSpeed 253 prints as 253(0.1KM/H), which means 25.3 km/h.
     */
    override fun toString(): String {
        return "IOT status information (IOT battery power=${iotPower}" +
                ", network connection status=${networkStatus}" +
                ", network signal value=${signal}" +
                ", lock status=${lockStatus}" +
                ", headlight status=${light}" +
                ", Current Gear=${currentGear}" +
                ", total gear = ${totalGear}" +
                ", vehicle battery power = ${bikePower}" +
                ", speed = ${speed}" +
                ", single mileage = ${singleMileage}" +
                ", total mileage = ${totalMileage}" +
                ", calories = ${calories}" +
                ",Remaining mileage=${emainingMileage}(0.01KM)" +
                ", riding time=${ridingTime}(min)" +
                ", number of GPS satellites=${gpsNumber}" +
                ", the current anti-theft status of the vehicle (0 off, 1 on) = ${antiTheftStatus}" +
                ", total calories, unit kcal = ${totalCalories}" +
                ", total riding time, unit minute = ${totalRideTime}" +
                ", current metric unit (0 metric, 1 imperial)=${unit}" +
                ", vehicle current error code=${vehicleErrorCode}" +
                ", IOT current error code=${iotErrorCode}" +
                ", average riding speed=${rideAverageSpeed}(0.1KM/H)" +
                ", maximum riding speed=${rideMaxSpeed}(0.1KM /H))"
    }

    /**
     * Prints the same raw values in the same order as toString, with Chinese labels and the same
     * unit hints.
     */
    fun toStringCn(): String {
        return "IOT状态信息 (IOT电池电量=${iotPower}" +
                ",网络连接状态=${networkStatus}" +
                ",网络信号值=${signal}" +
                ",锁状态=${lockStatus}" +
                ",大灯状态=${light}" +
                ",当前档位=${currentGear}" +
                ",总档位=${totalGear}" +
                ",车辆电池电量=${bikePower}" +
                ",速度=${speed}" +
                ",单里程=${singleMileage}" +
                ",总里程=${totalMileage}" +
                ",卡路里=${calories}" +
                ",剩余里程=${emainingMileage}(0.01KM)" +
                ",骑行时间=${ridingTime}(min)" +
                ",GPS卫星数量=${gpsNumber}" +
                ",车辆当前防盗状态（0关闭，1开启）=${antiTheftStatus}" +
                ",总卡路里，单位 千卡=${totalCalories}" +
                ",总骑行时间，单位 分钟=${totalRideTime}" +
                ",当前公英制单位（0公制、1英制）=${unit}" +
                ",车辆当前错误码=${vehicleErrorCode}" +
                ",IOT当前错误码=${iotErrorCode}" +
                ",骑行平均速度=${rideAverageSpeed}(0.1KM/H)" +
                ",骑行最大速度=${rideMaxSpeed}(0.1KM/H))"
    }
}
