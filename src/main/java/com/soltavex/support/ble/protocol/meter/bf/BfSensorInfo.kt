/*
 * Decodes a sensor information table from a fixed-layout buffer into public fields, and formats
 * them as English or Chinese text. The layout is six fixed-width ASCII fields, then a 16-byte
 * skip, then two 16-bit readings.
 */
package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter2

/**
 * 传感器信息表
 */
class BfSensorInfo: BufferDeserializable {

    override fun setBuffer(buffer: ByteArray) {
        // Buffers under 164 bytes leave every field unchanged; the layout adds up to
        // 24*3+40+16+16+16+2+2 = 164.
        if (buffer.size < 164) return
        data = buffer
        val converter = BufferConverter2(data)
        hardVersion = converter.getAsciiString(24)
        softVersion = converter.getAsciiString(24)
        model = converter.getAsciiString(24)
        sn = converter.getAsciiString(40)
        customerNo = converter.getAsciiString(16)
        manufacturer = converter.getAsciiString(16)
        // Steps over 16 bytes between manufacturer and the voltage signal without storing them.
        converter.offset(16)
        voltageSignal = converter.u16
        // The text output gives the units as mV for voltage and RPM for cadence.
        cadence = converter.u16
    }

    override fun toString(): String {
        return "Sensor information table (hardware version number=$hardVersion, software version number=$softVersion, model=$model, SN=$sn, customer number=$customerNo, manufacturer=$manufacturer, voltage signal, unit mV=$voltageSignal, cadence, unit RPM=$cadence)"
    }

    fun toStringCn(): String {
        return "传感器信息表（硬件版本号=$hardVersion,软件版本号=$softVersion,型号=$model,SN=$sn,客户号=$customerNo,制造商=$manufacturer,电压信号，单位mV=$voltageSignal,踏频，单位RPM=$cadence)"
    }

    var data: ByteArray = byteArrayOf()
    var hardVersion: String = ""
    var softVersion: String = ""
    var model: String = ""
    var sn: String = ""
    var customerNo: String = ""
    var manufacturer: String = ""
    var voltageSignal: Int = 0
    var cadence: Int = 0
}
