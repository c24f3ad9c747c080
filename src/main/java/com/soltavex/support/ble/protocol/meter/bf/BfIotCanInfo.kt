/*
 * Decodes a fixed 97-byte CAN settings block through one BufferConverter2 cursor, in order. It
 * yields two mode flags, a 16-byte custom message, a report mode, two report intervals and ten
 * 4-byte filters. The two string builders then turn the numeric modes into Chinese or English
 * labels. Every field keeps its default until setBuffer receives a long enough buffer.
 */
package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter2
import com.soltavex.support.ble.utils.HexString

/**
 * IOT-CAN功能表
 */
class BfIotCanInfo : BufferDeserializable {
    /**
     * Holds the same array last accepted by setBuffer, so it always matches the decoded fields.
     */
    var data: ByteArray = byteArrayOf()
    var bleModel: Int = 0  // 蓝牙模式(1=全数据清单上报，2=使用过滤器上报，其他=关闭)
    var networkModel: Int = 0  // 网络模式(1=全数据上报(不支持)，2=使用过滤器上报，其他=关闭)
    var customizeData: String = ""  // 自定义报文发送
    var bleReportModel: Int = 0  // 蓝牙上报模式(1=合并相同ID数据，其他=不合并)
    /**
     * Both intervals come from getU32 reads and are kept as Long, and this class applies no unit
     * to them.
     */
    var bleReportInterval: Long = 0  // 蓝牙模式上报间隔
    var networkReportInterval: Long = 0  // 网络模式上报间隔
    var canFilter1: String = ""  // CAN过滤器1
    var canFilter2: String = ""  // CAN过滤器2
    var canFilter3: String = ""  // CAN过滤器3
    var canFilter4: String = ""  // CAN过滤器4
    var canFilter5: String = ""  // CAN过滤器5
    var canFilter6: String = ""  // CAN过滤器6
    var canFilter7: String = ""  // CAN过滤器7
    var canFilter8: String = ""  // CAN过滤器8
    var canFilter9: String = ""  // CAN过滤器9
    var canFilter10: String = ""  // CAN过滤器10

    override fun setBuffer(buffer: ByteArray) {
        // The byte count works out as follows: two mode bytes (2), custom message 16 (18), 30
        // skipped (48), report mode byte (49), two 4-byte intervals (57) and ten 4-byte filters
        // (97). A shorter buffer is ignored and leaves earlier values in place, and bytes past 97
        // are never read.
        if (buffer.size < 97) {
            return
        }
        this.data = buffer
        val bc = BufferConverter2(buffer)
        bleModel = bc.getU8()
        networkModel = bc.getU8()
        // The 16 custom-message bytes are kept only as HexString text, not as raw bytes.
        customizeData = HexString.valueOf(bc.getBytes(16))
        // Skips the 30 bytes between the custom message and the Bluetooth report mode without
        // decoding them.
        bc.offset(30)
        bleReportModel = bc.getU8()
        bleReportInterval = bc.getU32()
        networkReportInterval = bc.getU32()
        // Each filter is the next 4 bytes, so filter n starts at byte 57 + 4*(n-1). For example,
        // filter 10 starts at 93 and ends at 97.
        canFilter1 = HexString.valueOf(bc.getBytes(4))
        canFilter2 = HexString.valueOf(bc.getBytes(4))
        canFilter3 = HexString.valueOf(bc.getBytes(4))
        canFilter4 = HexString.valueOf(bc.getBytes(4))
        canFilter5 = HexString.valueOf(bc.getBytes(4))
        canFilter6 = HexString.valueOf(bc.getBytes(4))
        canFilter7 = HexString.valueOf(bc.getBytes(4))
        canFilter8 = HexString.valueOf(bc.getBytes(4))
        canFilter9 = HexString.valueOf(bc.getBytes(4))
        canFilter10 = HexString.valueOf(bc.getBytes(4))
    }

    fun toStringCn(): String {
        // Only the codes 1 and 2 get their own mode labels, and any other value, such as 0 or 3,
        // prints as closed. Report mode 1 prints as merge and every other value as not merge.
        return "IOT-CAN功能表（" +
                "蓝牙模式=${
                    when (bleModel) {
                        1 -> "全数据清单上报"
                        2 -> "使用过滤器上报"
                        else -> "关闭"
                    }
                }," +
                "网络模式=${
                    when (networkModel) {
                        1 -> "全数据上报(不支持)"
                        2 -> "使用过滤器上报"
                        else -> "关闭"
                    }
                }," +
                "自定义报文发送=${customizeData}," +
                "蓝牙上报模式，合并相同ID数据=${if (bleReportModel == 1) "合并" else "不合并"}," +
                "蓝牙模式上报间隔=${bleReportInterval}," +
                "网络模式上报间隔=${networkReportInterval}," +
                "CAN过滤器1=${canFilter1}," +
                "CAN过滤器2=${canFilter2}," +
                "CAN过滤器3=${canFilter3}," +
                "CAN过滤器4=${canFilter4}," +
                "CAN过滤器5=${canFilter5}," +
                "CAN过滤器6=${canFilter6}," +
                "CAN过滤器7=${canFilter7}," +
                "CAN过滤器8=${canFilter8}," +
                "CAN过滤器9=${canFilter9}," +
                "CAN过滤器10=${canFilter10}" +
                ")"
    }

    override fun toString(): String {
        // Uses the same value mapping as toStringCn but with English labels, so a change to the
        // mode codes has to be made in both builders.
        return "IOT-CAN function table (" +
                "Bluetooth mode=${
                    when (bleModel) {
                        1 -> "full data list report"
                        2 -> "use filter report"
                        else -> "close"
                    }
                }," +
                "Network mode=${
                    when (networkModel) {
                        1 -> "full data report (not supported)"
                        2 -> "use filter report"
                        else -> "close"
                    }
                }," +
                "Customized message sending=${customizeData}," +
                " Bluetooth report mode, merge the same ID data=${if (bleReportModel == 1) "merge" else "not merge"}," +
                " Bluetooth mode report interval=${bleReportInterval}," +
                " Network mode report interval=${networkReportInterval}," +
                " CAN filter 1=${canFilter1}," +
                " CAN filter 2=${canFilter2}," +
                " CAN filter 3=${canFilter3}," +
                " CAN filter 4=${canFilter4}," +
                "CAN filter 5=${canFilter5}," +
                " CAN filter 6=${canFilter6}," +
                " CAN filter 7=${canFilter7}," +
                " CAN filter 8=${canFilter8}," +
                " CAN filter 9=${canFilter9} ," +
                "CAN filter 10=${canFilter10}" +
                ")"

    }
}
