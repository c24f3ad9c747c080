/*
 * Decodes a fixed 224-byte device information block into ten text fields, read in order through
 * one BufferConverter2 cursor, and formats them as a Chinese or an English summary. Until
 * setBuffer accepts a long enough buffer, every field stays an empty string.
 */
package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter2

/**
 * IotBesst信息表
 */
class BfIotBesstInfo : BufferDeserializable {
    /**
     * Holds the same array passed to setBuffer, not a copy, and stays empty until a buffer of at
     * least 224 bytes arrives.
     */
    var data: ByteArray = byteArrayOf()
    var hardVersion: String = ""  // 硬件版本号
    var softVersion: String = ""  // 软件版本号
    var model: String = ""  // 型号
    var sn: String = ""  // SN
    var customerNo: String = ""  // 客户号
    var manufacturer: String = ""  // 制造商
    var model4g: String = ""  // 4G模组型号
    var modelGps: String = ""  // GPS模组型号
    var bleModel: String = ""  // IOT内部BLE型号
    var voiceModel: String = ""  // IOT内部语音型号

    override fun setBuffer(buffer: ByteArray) {
        // The reads below use exactly 224 bytes: three 24-byte fields (72), SN 40 (112), two
        // 16-byte fields (144), a 16-byte skip (160) and four 16-byte fields (224). A shorter
        // buffer leaves every field as it was.
        if (buffer.size < 224) {
            return
        }
        this.data = buffer
        val bc = BufferConverter2(buffer)
        hardVersion = bc.getAsciiString(24)
        softVersion = bc.getAsciiString(24)
        model = bc.getAsciiString(24)
        sn = bc.getAsciiString(40)
        customerNo = bc.getAsciiString(16)
        manufacturer = bc.getAsciiString(16)
        // Skips the 16 bytes between manufacturer and the 4G module field without decoding them.
        bc.offset(16)
        model4g = bc.getAsciiString(16)
        modelGps = bc.getAsciiString(16)
        bleModel = bc.getAsciiString(16)
        voiceModel = bc.getAsciiString(16)
    }

    fun toStringCn(): String {
        return "IotBesst信息表（硬件版本号=${hardVersion},软件版本号=${softVersion},型号=${model},SN=${sn},客户号=${customerNo},制造商=${manufacturer},4G模组型号=${model4g},GPS模组型号=${modelGps},IOT内部BLE型号=${bleModel},IOT内部语音型号=${voiceModel})"
    }

    override fun toString(): String {
        return "IotBesst information table (hardware version number=${hardVersion}, software version number=${softVersion}, model=${model}, SN=${sn}, customer number=${customerNo}, manufacturer=${manufacturer},4G module model=${model4g},GPS module model=${modelGps},IOT internal BLE model=${bleModel},IOT internal voice model=$voiceModel)"
    }
}
