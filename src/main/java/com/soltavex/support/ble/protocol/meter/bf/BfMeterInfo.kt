package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter2

/**
 * Meter information table decoded from one fixed-layout frame. Unlike BfIotStatusInfo, decoding is
 * all-or-nothing.
 */
class BfMeterInfo : BufferDeserializable {
    /**
     * Hardware version number	  24				ASCII string
     */
    var hardVersion = ""


    /**
     * Software version number	  24				ASCII string
     */
    var softVersion = ""

    /**
     * Model	24						ASCII string
     */
    var model = ""

    /**
     * SN	40					ASCII string
     */
    var sn = ""

    /**
     * Customer number	  16				ASCII string
     */
    var customerNo = ""

    /**
     * Manufacturer	  16						ASCII string
     */
    var manufacturer = ""

    /**
     * Total Gear	u16	  2				Number of gears
     */
    var totalGear = 0

    /**
     * Mode	u8	1						1: Normal mode 2: Sport mode, otherwise ECO mode
     */
    var sportModel = 0

    /**
     * Boost status	u8	1						1: Has boost gear, otherwise no boost gear
     */
    var boostState = 0

    /**
     * Current Gear	u16	  2			0: Boost gear, otherwise assist gear (in integer)
     */
    var currentGear = 0

    /**
     * Headlight Status	u16	 2						1：On, otherwise Off
     */
    var light = 0

    /**
     * Total Mileage	u16	2						KM
     */
    var totalMileage = 0

    /**
     * Sub-Mileage	u16	 2					0.1KM
     */
    var singleMileage = 0

    /**
     * Max Speed	u16	2						0.1KM/H
     */
    var maxSpeed = 0

    /**
     * Average Speed	u16	2						0.1KM/H
     */
    var averageSpeed = 0

    /**
     * Maintenance mileage	u32	  4					0.1KM
     */
    var maintenanceMileage = 0L

    /**
     * No operation auto shutdown time	u16	2						minute, 255: never shut down
     */
    var autoShutDown = 0

    /**
     * Maximum auto shutdown time	u16	2						minute
     */
    var maxAutoShutDown = 0

    /**
     * Metric switch	u16	2						1：Imperial units, otherwise Metric
     */
    var unitSwitch = 0

    /**
     * Total riding time	u32	  4					minute
     */
    var totalRideTime = 0L

    /**
     * Total calories	u32	4						kcal
     */
    var totalCalories = 0L

    /**
     * Sub-Mileage 2	u32	 4					0.1KM
     */
    var singleMileage2 = 0L

    var data = byteArrayOf()

    override fun setBuffer(buffer: ByteArray) {
        // 198 is exactly the layout size. Six ASCII fields take 24+24+24+40+16+16 = 144 bytes,
        // plus 16 reserved bytes (160), then 38 bytes of numeric fields ending with singleMileage2
        // at bytes 194-197. A shorter buffer returns before touching any field, data included, so
        // earlier values stay.
        if (buffer.size < 198) {
            return
        }
        // Stores the same array reference, not a copy, so later changes to the caller's array show
        // through data. Bytes past 198 are kept here but never decoded.
        data = buffer
        val converter = BufferConverter2(buffer)
        hardVersion = converter.getAsciiString(24)
        softVersion = converter.getAsciiString(24)
        model = converter.getAsciiString(24)
        sn = converter.getAsciiString(40)
        customerNo = converter.getAsciiString(16)
        manufacturer = converter.getAsciiString(16)
        // skip the 16 reserved bytes
        converter.offset(16)
        // The numeric block starts at offset 160. The reads below must stay in this order because
        // the converter advances by each field's width.
        totalGear = converter.u16.toInt()
        sportModel = converter.u8.toInt()
        boostState = converter.u8.toInt()
        currentGear = converter.u16.toInt()
        light = converter.u16.toInt()
        totalMileage = converter.u16.toInt()
        singleMileage = converter.u16.toInt()
        maxSpeed = converter.u16.toInt()
        averageSpeed = converter.u16.toInt()
        maintenanceMileage = converter.u32
        autoShutDown = converter.u16.toInt()
        maxAutoShutDown = converter.u16.toInt()
        unitSwitch = converter.u16.toInt()
        totalRideTime = converter.u32
        totalCalories = converter.u32
        // This last read ends at offset 198, matching the length check above.
        singleMileage2 = converter.u32
    }

    /**
     * Only singleMileage and singleMileage2 are scaled to km here, e.g. 123 → 12.3KM. Speeds and
     * maintenance mileage are printed raw in 0.1 units. autoShutDown 255 prints as never shutting
     * down, and currentGear 0 as the boost gear.
     */
    override fun toString(): String {
        return ("Instrument information table (hardware version number=" + hardVersion
                + ", software version number=" + softVersion
                + ", model=" + model
                + ", SN=" + sn
                + ", customer number=" + customerNo
                + ", manufacturer=" + manufacturer + ","
                + "total gear=" + totalGear + ","
                + "mode=" + (if (sportModel == 1) "Normal mode" else if (sportModel == 2) "Sport mode" else "ECO mode") + ",Boost state=" + (if (boostState == 1) "with boost" else "no boost")
                + ", current gear=" + (if (currentGear > 0) "$currentGear gear" else "boost gear bit ")
                + ",Headlight status=" + (if (light == 1) "on" else "off")
                + ", total mileage=" + totalMileage + "KM"
                + ", single mileage=" + singleMileage * 0.1 + "KM"
                + ", maximum speed=" + maxSpeed + " (0.1KM/H)"
                + ", Average Speed=" + averageSpeed + "(0.1KM/H)"
                + ", Maintenance Mileage=" + maintenanceMileage + "(0.1KM)"
                + ", No Operation Auto Shutdown Time=" + (if (autoShutDown == 255) "Never Shut Down" else "$autoShutDown minutes ")
                + ",Maximum auto-shutdown time=" + maxAutoShutDown + "(minute)"
                + ", unit metric=" + (if (unitSwitch == 1) "mile" else "kilometer")
                + ", total ride time=" + totalRideTime + "(minute)"
                + ",Total calories=" + totalCalories + "(kcal)"
                + ", single mileage 2=" + singleMileage2 * 0.1 + "KM"
                + ")")
    }

    /**
     * Same content and value mapping as toString, with Chinese labels. Keep the two in step when
     * changing either.
     */
    fun toStringCn(): String {
        return ("仪表信息表（硬件版本号=" + hardVersion
                + ",软件版本号=" + softVersion
                + ",型号=" + model
                + ",SN=" + sn
                + ",客户号=" + customerNo
                + ",制造商=" + manufacturer + ","
                + "总档位=" + totalGear + ","
                + "模式=" + (if (sportModel == 1) "Normal模式" else if (sportModel == 2) "Sport模式" else "ECO模式") + ",助推状态=" + (if (boostState == 1) "有助推" else "无助推")
                + ",当前档位=" + (if (currentGear > 0) "第 $currentGear 挡" else "助推挡位")
                + ",大灯状态=" + (if (light == 1) "开启" else "关闭")
                + ",总里程=" + totalMileage + "KM"
                + ",单里程=" + singleMileage * 0.1 + "KM"
                + ",最大速度=" + maxSpeed + "(0.1KM/H)"
                + ",平均速度=" + averageSpeed + "(0.1KM/H)"
                + ",维护里程=" + maintenanceMileage + "(0.1KM)"
                + ",无操作自动关机时间=" + (if (autoShutDown == 255) "永不关机" else "${autoShutDown}分钟")
                + ",最大自动关机时间=" + maxAutoShutDown + "(分钟)"
                + ",单位公英制=" + (if (unitSwitch == 1) "英里" else "公里")
                + ",总骑行时间=" + totalRideTime + "(分钟)"
                + ",总卡路里=" + totalCalories + "(千卡)"
                + ",单里程2=" + singleMileage2 * 0.1 + "KM"
                + ")")
    }
}
