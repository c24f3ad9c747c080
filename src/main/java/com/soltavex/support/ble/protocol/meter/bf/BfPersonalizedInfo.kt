package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter2
import com.soltavex.support.ble.utils.HexString

/**
 * Data structure of self-developed controller personalized configuration table
 */
class BfPersonalizedInfo: BufferDeserializable{
    var data: ByteArray = byteArrayOf()
    var controllerProtocolVersion : Int = 0 // Controller protocol version 0x00 Bafang 0x01 Factory
    /**
     * Holds 20 raw bytes, while the other three tables hold 10 each.
     */
    var motorStartingAngle = ByteArray(20) // Motor feature setting starting angle 0-360°, a total of 10 files
    var accelerationSettings = ByteArray(10) // Acceleration characteristic setup, unit: 1-8 seconds, 10 files in total
    var gearSpeedLimit = ByteArray(10) // Gear speed limit, a total of 10 speed limit settings
    var gearCurrentLimit = ByteArray(10) // Gear current limit, with a total of 10 speed limit settings

    override fun setBuffer(buffer: ByteArray) {
        // 115 bytes is exactly the span read: 64 skipped + 1 version byte + 20 + 10 + 10 + 10
        // table bytes. Shorter buffers leave all fields unchanged.
        if(buffer.size < 115) return
        data = buffer
        val converter = BufferConverter2(data)
        // The first 64 bytes are skipped; nothing in them is decoded here.
        converter.offset(64)
        controllerProtocolVersion = converter.u8
        // The reads run in wire order, so reordering these calls shifts every later table.
        val motorPacket = converter.getBytes(20)
        motorStartingAngle = motorPacket
        val accelerationPacket = converter.getBytes(10)
        accelerationSettings = accelerationPacket
        val gearSpeedPacket = converter.getBytes(10)
        gearSpeedLimit = gearSpeedPacket
        val gearCurrentPacket = converter.getBytes(10)
        gearCurrentLimit = gearCurrentPacket
    }

    override fun toString(): String {
        var str = "Controller personalized configuration table (self-developed) (controller protocol version 0x00 Bafang self-developed 0x01 external factory =${controllerProtocolVersion}"
        // The tables print as hex of their raw bytes, not as decoded angles, seconds or limits.
        str += ",Motor characteristic setting, starting angle 0-360°, a total of 10 gears=${HexString.valueOf(motorStartingAngle)}"
        str += ",Acceleration feature setting, unit: 1-8 seconds, a total of 10 files=${HexString.valueOf(accelerationSettings)}"
        str += ",gear speed limit, a total of 10 speed limit value settings=${HexString.valueOf(gearSpeedLimit)}"
        str += ",Gear current limit, a total of 10 speed limit value settings=${HexString.valueOf(gearCurrentLimit)})"
        return str
    }

    fun toStringCn(): String {
        var str = "控制器个性化配置表(自研)（控制器协议版本 0x00 八方自研 0x01 外厂 =${controllerProtocolVersion}"
        str += ",电机特性设置，启动角度 0-360°，共10档=${HexString.valueOf(motorStartingAngle)}"
        str += ",加速特性设置,单位：1-8秒，共10档=${HexString.valueOf(accelerationSettings)}"
        str += ",档位限速，共 10 档限速值设置=${HexString.valueOf(gearSpeedLimit)}"
        str += ",档位限流，共 10 档限速值设置=${HexString.valueOf(gearCurrentLimit)})"
        return str
    }
}
