/*
 * Parses a fixed-layout controller information table from a byte buffer into public fields and
 * renders them as English or Chinese text. setBuffer moves one BufferConverter2 cursor forward
 * through ASCII strings, a skipped block, unsigned 16-bit and 8-bit fields and two 10-byte gear
 * tables, so each field's position depends on every read before it. The two string methods only
 * read the parsed fields, showing flag bytes as on or off and the motor temperature sentinel as
 * unsupported.
 */
package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter2
import com.soltavex.support.ble.utils.HexString

class  BfControllerInfo: BufferDeserializable {
    var hardVersion: String = ""
    var softVersion: String = ""
    var model: String = ""
    var sn: String = ""
    var customerNo: String = ""
    var manufacturer: String = ""
    /**
     * Numeric fields stay 0 until a buffer of at least 237 bytes is parsed; toString gives their
     * units, such as 0.01 km for mileages and 0.01 V for voltage.
     */
    var power = 0
    var singleMileage = 0
    var totalMileage = 0
    var emainingMileage = 0
    var cadence = 0
    var moment = 0
    var speed = 0
    var electricCurrent = 0
    var voltage = 0
    var controllerTemperature = 0
    var motorTemperature = 0
    var boostState = 0
    var speedLimit = 0
    var wheelDiameter = 0
    var tireCircumference = 0
    var calories = 0
    var currentGear = 0
    var totalGear = 0
    var wheelSpeed = 0
    var wheelCounter = 0
    var lastTestSenserTime = 0
    var crankCadencePulseCounter = 0
    var motorVariableSpeedMasterGear = 0
    var motorSpeedCurrentGear = 0
    var cruiseControl = 0
    var bootDefaultGear = 0
    var bootDefaultGearValue = 0
    var motorStartingAngle = 0
    var accelerationSettings = 0
    /**
     * Both gear tables start as 10 zero bytes and are replaced by the arrays read in setBuffer.
     */
    var gearSpeedLimit: ByteArray = ByteArray(10)
    var gearCurrentLimit: ByteArray = ByteArray(10)
    var buzzerSwitch = 0
    var controllerProtocolVersion = 0
    /**
     * Holds the whole buffer last accepted by setBuffer, including any bytes past offset 237; the
     * array reference is stored as passed, not copied.
     */
    var data = byteArrayOf()

    override fun setBuffer(buffer: ByteArray) {
        // 237 is the exact number of bytes the reads below consume: 144 of strings, 16 skipped, 48
        // in 24 u16 fields, 3 u8, one u16, one u8, 20 gear bytes and 3 final bytes. A shorter
        // buffer is ignored entirely, so every field keeps its previous value.
        if (buffer.size < 237) {
            return
        }
        data = buffer
        // The cursor starts at 0 and advances with each read, so reordering or resizing any read
        // shifts every later field.
        val reader = BufferConverter2(buffer)
        // The six ASCII fields take 24, 24, 24, 40, 16 and 16 bytes, ending at offset 144.
        hardVersion = reader.getAsciiString(24)
        softVersion = reader.getAsciiString(24)
        model = reader.getAsciiString(24)
        sn = reader.getAsciiString(40)
        customerNo = reader.getAsciiString(16)
        manufacturer = reader.getAsciiString(16)

        // skip 16 bytes
        reader.offset(16)

        // From offset 160, 24 consecutive u16 values run through motorSpeedCurrentGear and end at
        // offset 208.
        power = reader.u16.toInt()
        singleMileage = reader.u16.toInt()
        totalMileage = reader.u16.toInt()
        emainingMileage = reader.u16.toInt()
        cadence = reader.u16.toInt()
        moment = reader.u16.toInt()
        speed = reader.u16.toInt()
        electricCurrent = reader.u16.toInt()
        voltage = reader.u16.toInt()
        // The raw value carries an offset of 40, so a raw 65 becomes 25 ℃ and a raw 0 becomes -40
        // ℃.
        controllerTemperature = (reader.u16 - 40)

        // 255 means the motor temperature is not supported
        motorTemperature = reader.u16.toInt()
        // The sentinel stays unshifted so the string methods can detect it; any other value is
        // shifted, so a raw 60 becomes 20 ℃.
        if (motorTemperature != 255) {
            motorTemperature -= 40
        }

        boostState = reader.u16.toInt()

        speedLimit = reader.u16.toInt()
        wheelDiameter = reader.u16.toInt()
        tireCircumference = reader.u16.toInt()
        calories = reader.u16.toInt()
        currentGear = reader.u16.toInt()
        totalGear = reader.u16.toInt()
        wheelSpeed = reader.u16.toInt()
        wheelCounter = reader.u16.toInt()
        lastTestSenserTime = reader.u16.toInt()
        crankCadencePulseCounter = reader.u16.toInt()
        motorVariableSpeedMasterGear = reader.u16.toInt()
        motorSpeedCurrentGear = reader.u16.toInt()

        // These three flags are single bytes at offsets 208 to 210, unlike the u16 fields before
        // them.
        cruiseControl = reader.u8.toInt()
        bootDefaultGear = reader.u8.toInt()
        bootDefaultGearValue = reader.u8.toInt()

        // Read as a u16 from offsets 211 and 212, between the single-byte flags.
        motorStartingAngle = reader.u16.toInt()

        // A single byte at offset 213.
        accelerationSettings = reader.u8.toInt()

        // Each gear table is 10 raw bytes, one per gear, starting at offsets 214 and 224.
        gearSpeedLimit = reader.getBytes(10)
        gearCurrentLimit = reader.getBytes(10)

        // The buzzer flag is byte 234; the protocol version read after the skipped byte is byte
        // 236, the last one the size check guarantees.
        buzzerSwitch = reader.u8.toInt()
        // 1 保留
        reader.offset(1)
        controllerProtocolVersion = reader.u8.toInt()
    }


    override fun toString(): String {
        // Flag fields show as on only when they equal 0x01, and any other value reads as off. The
        // motor temperature shows "does not support" for the raw 255 sentinel, and the gear tables
        // print as hex through HexString.
        return "Controller information table (" +
                "hardware version number=${hardVersion}" +
                ", software version number=${softVersion}" +
                ", model=${model}" +
                ", SN=${sn}" +
                ", customer number=${customerNo}" +
                ", manufacturer= ${manufacturer}" +

                ",remaining battery percentage=${power}" +
                ", single mileage=${singleMileage}(0.01KM)" +
                ", total mileage=${totalMileage}(0.01KM)" +
                ", remaining mileage=${emainingMileage}(0.01KM)" +
                ", cadence=${cadence}(RPM/ MIN)" +
                ",moment=${moment}(MV)" +
                ", speed=${speed}(0.01KM/H)" +
                ", current=${electricCurrent}(0.01A)" +
                ",Voltage=${voltage}(0.01V)" +
                ", controller temperature=${controllerTemperature} ℃" +
                ", motor temperature=${if (motorTemperature == 255) "does not support" else motorTemperature} ℃" +

                ",Boost state=${if (boostState == 0x01) "with boost" else "no boost"}" +
                ", speed limit=${speedLimit} (0.01KM/H)" +
                ", wheel diameter=${wheelDiameter}" +
                ",Tire circumference=${tireCircumference}(mm)" +
                ", calories=${calories} (kcal)" +
                ", current gear=${currentGear}" +
                ", total gear=${totalGear}" +
                ", wheel speed=${wheelSpeed}RPM" +
                ",WheelCounter=${wheelCounter}" +
                ",The last speed sensor time=${lastTestSenserTime}ms" +
                ", crank cadence pulse counter=${crankCadencePulseCounter}" +
                ", total gear of motor gear=${motorVariableSpeedMasterGear} gear" +
                ",Current gear of motor speed change=${motorSpeedCurrentGear} gear" +
                ", constant speed cruise=${if (cruiseControl == 0x01) "on" else "off"}" +
                ", default gear switch of power on=${if (bootDefaultGear == 0x01) "Open" else "Close"}" +
                ",Boot default gear value=${bootDefaultGearValue}" +
                ", motor starting angle=${motorStartingAngle}" +
                ", acceleration setting=${accelerationSettings} seconds" +
                ", gear speed limit, a total of 10 gear speed limit value settings=" + HexString.valueOf(gearSpeedLimit) +
                ",Gear current limit, a total of 10 gear current limit value settings = " +
                HexString.valueOf(gearCurrentLimit) +
                ", buzzer switch = ${if (buzzerSwitch == 0x01) "on" else "off"}" +
                ", controller ProtocolVersion = ${controllerProtocolVersion}" +
                ")"
    }


    fun toStringCn(): String {
        // Lists the same fields in the same order as toString with Chinese labels and units, using
        // the same 0x01 and 255 checks.
        return "控制器信息表（" +
                "硬件版本号=${hardVersion}" +
                ",软件版本号=${softVersion}" +
                ",型号=${model}" +
                ",SN=${sn}" +
                ",客户号=${customerNo}" +
                ",制造商=${manufacturer}" +

                ",剩余电量百分比=${power}" +
                ",单里程=${singleMileage}（0.01KM）" +
                ",总里程=${totalMileage}（0.01KM）" +
                ",剩余里程=${emainingMileage}（0.01KM）" +
                ",踏频=${cadence}(RPM/MIN)" +
                ",力矩=${moment}（MV）" +
                ",速度=${speed}(0.01KM/H)" +
                ",电流=${electricCurrent}(0.01A)" +
                ",电压=${voltage}(0.01V)" +
                ",控制器温度=${controllerTemperature} ℃" +
                ",电机温度=${if (motorTemperature == 255) "不支持" else motorTemperature} ℃" +

                ",助推状态=${if (boostState == 0x01) "有助推" else "无助推"}" +
                ",限速=${speedLimit} (0.01KM/H)" +
                ",轮径=${wheelDiameter}" +
                ",轮胎周长=${tireCircumference}(mm)" +
                ",卡路里=${calories}（千卡）" +
                ",当前档位=${currentGear}档" +
                ",总档位=${totalGear}档" +
                ",车轮转速=${wheelSpeed}RPM" +
                ",车轮计数器=${wheelCounter}" +
                ",上一次测速传感器时间=${lastTestSenserTime}ms" +
                ",曲柄踏频脉冲计数器=${crankCadencePulseCounter}" +
                ",电机变速总档位=${motorVariableSpeedMasterGear}档" +
                ",电机变速当前档位=${motorSpeedCurrentGear}档" +
                ",定速巡航=${if (cruiseControl == 0x01) "开启" else "关闭"}" +
                ",开机默认档位开关=${if (bootDefaultGear == 0x01) "开启" else "关闭"}" +
                ",开机默认档位值=${bootDefaultGearValue}" +
                ",电机启动角度=${motorStartingAngle}" +
                ",加速设置=${accelerationSettings} 秒" +
                ",档位限速，共 10 档位限速值设置=" + HexString.valueOf(gearSpeedLimit) +
                ",档位限流，共 10 档位限流值设置=" + HexString.valueOf(gearCurrentLimit) +
                ",蜂鸣器开关=${if (buzzerSwitch == 0x01) "开启" else "关闭"}" +
                ",控制器协议版本=${controllerProtocolVersion}" +
                "）"
    }
}
