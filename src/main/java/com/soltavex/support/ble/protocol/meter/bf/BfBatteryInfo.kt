/*
 * Decodes a fixed binary battery information block into readable fields. BufferConverter2 reads it
 * front to back, so each field's position depends on every read before it. Until setBuffer
 * succeeds, the fields keep their defaults. Text fields are ASCII, numbers are signed or unsigned
 * integers, and the cell block is kept as a hex string. toString and toStringCn format the same
 * fields in English and Chinese.
 */
package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter2
import com.soltavex.support.ble.utils.HexString

class BfBatteryInfo : BufferDeserializable {
    /** hardware version */
    var hardVersion = ""
    /** software version */
    var softVersion = ""
    /** model */
    var model = ""
    /** sn */
    var sn = ""
    /** customer ID */
    var customerNo = ""
    /** manufacturer */
    var manufacturer = ""
    /** total capacity（mAH） */
    var totalCapacity = 0
    /** residual capacity（mAH）*/
    var residualCapacity = 0
    /** relative capacity（%）*/
    var relativeCapacityPercentage = 0
    /** absolute capacity（%）*/
    var absoluteCapacityPercentage = 0
    /** current (10mA) */
    var electricCurrent : Short = 0
    /** total voltage (10mV) */
    var totalVoltage = 0
    /** temperature (℃) */
    var temperature = 0
    /** battery heating status（1:yes 0:no）*/
    var batteryStatusHeating = 0
    /** battery charging status（1:yes 0:no） */
    var batteryStatusCharging = 0
    /** battery using status（1:yes 0:no） */
    var batteryStatusUsing = 0
    /** number of batteries in series */
    var batteryConcatenateCount = 0
    /** battery parallel number */
    var batteryParallelCount = 0
    /** design capacity（mAH）*/
    var designCapacity = 0
    /** cycles */
    var cycles = 0
    /** maximum uncharged time */
    var maxNoChargeTime = 0
    /** recent uncharged time */
    var currentNoChargeTime = 0
    /** cell data */
    var cellData = ""
    /** maximum charging voltage (10mV)*/
    var maxChargeVoltage : Long = 0
    /** maximum allowable charging current (10mA) */
    var maxChargeElectric : Long = 0

    // 原始数据
    var data : ByteArray = byteArrayOf()

    /**
     * The reads consume exactly 244 bytes: 144 for the six text fields, 18 up to and including the
     * skipped byte, 2 for the series and parallel counts, 8 for the four u16 counters, 64 for cell
     * data and 8 for the two u32 limits.
     */
    override fun setBuffer(buffer: ByteArray) {
        // A shorter buffer returns without touching any field, so values from an earlier call
        // stay. The reads ignore any bytes past 244.
        if (buffer.size < 244) {
            return
        }
        // Keeps a reference to the caller's array, not a copy, including any bytes beyond the
        // parsed layout.
        data = buffer
        BufferConverter2(buffer).run {
            hardVersion = getAsciiString(24)
            softVersion = getAsciiString(24)
            model = getAsciiString(24)
            sn = getAsciiString(40)
            customerNo = getAsciiString(16)
            manufacturer = getAsciiString(16)
            totalCapacity = u16
            residualCapacity = u16
            relativeCapacityPercentage = u16
            absoluteCapacityPercentage = u16
            // Signed, so a raw 0xFFF6 reads as -10, which is -100 mA in this field's 10 mA units.
            electricCurrent = s16
            totalVoltage = u16
            // The raw value is offset by 40: raw 65 gives 25 ℃, and raw values below 40 give
            // negative temperatures.
            temperature = u16 - 40
            batteryStatusHeating = u8
            batteryStatusCharging = u8
            batteryStatusUsing = u8
            // Skips one byte between the using status and the series count; removing it would
            // shift every later field.
            offset(1)
            batteryConcatenateCount = u8
            batteryParallelCount = u8
            designCapacity = u16
            cycles = u16
            maxNoChargeTime = u16
            currentNoChargeTime = u16
            // The 64 cell bytes are stored only as HexString text, not parsed into per-cell
            // values.
            cellData = HexString.valueOf(getBytes(64))
            // Four-byte unsigned values are held in Long so they can exceed the Int range.
            maxChargeVoltage = u32
            maxChargeElectric = u32
        }
    }

    fun toStringCn() : String {
        return "电池1信息表（硬件版本号=" + hardVersion + ",软件版本号=" + softVersion + ",型号=" + model + ",SN=" + sn + ",客户号=" + customerNo + ",制造商=" + manufacturer + ",总容量=" + totalCapacity + "mAH,剩余容量=" + residualCapacity + "mAH,相对容量百分比=" + relativeCapacityPercentage + "%,绝对容量百分比=" + absoluteCapacityPercentage + "%,电流=" + electricCurrent + "（0.01A）,总电压=" + totalVoltage + "（0.01V）,温度=" + temperature + "℃,电池加热状态=" + (if (batteryStatusHeating == 1) "加热" else "未加热") + ",电池充电状态=" + (if (batteryStatusCharging == 1) "充电" else "未充电") + ",电池使用状态=" + (if (batteryStatusUsing == 1) "使用" else "未使用") + ",电池串数=" + batteryConcatenateCount + ",电池并数=" + batteryParallelCount + ",设计容量=" + designCapacity + ",循环次数=" + cycles + ",最大未充时间=" + maxNoChargeTime + ",最近未充时间=" + currentNoChargeTime + ",电芯数据=" + cellData + ",最大允许充电电压=" + maxChargeVoltage + "（0.01V）,最大允许充电电流=" + maxChargeElectric + "（0.01V） ）"
    }

    override fun toString() : String {
        return "Battery 1 information table (hardware version number=" + hardVersion + ", software version number=" + softVersion + ", model=" + model + ", SN=" + sn + ", customer number=" + customerNo + ", manufacturer= " + manufacturer + ",totalcapacity=" + totalCapacity + "mAH, remaining capacity=" + residualCapacity + "mAH, relative capacity percentage=" + relativeCapacityPercentage + "%, absolute capacity percentage=" + absoluteCapacityPercentage + "%,Current=" + electricCurrent + "(0.01A), total voltage=" + totalVoltage + "(0.01V), temperature=" + temperature + "℃,Battery heating status=" + (if (batteryStatusHeating == 1) "heating" else "not heating") + ",Battery charging status=" + (if (batteryStatusCharging == 1) "charging" else "not charging") + ",Battery Status=" + (if (batteryStatusUsing == 1) "used" else "not used") + ",Number of battery strings=" + batteryConcatenateCount + ", parallel battery=" + batteryParallelCount + ", design capacity=" + designCapacity + ", number of cycles=" + cycles + ", maximum uncharged time=" + maxNoChargeTime + ",Recently uncharged time = " + currentNoChargeTime + ", cell data = " + cellData + ", maximum allowable charging voltage = " + maxChargeVoltage + " (0.01V), maximum allowable charging current = " + maxChargeElectric + " (0.01V) )"
    }
}
