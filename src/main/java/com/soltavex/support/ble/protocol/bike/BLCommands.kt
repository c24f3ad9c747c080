package com.soltavex.support.ble.protocol.bike

import com.soltavex.support.ble.protocol.Command
import com.soltavex.support.ble.protocol.base.TransmissionCommand
import com.soltavex.support.ble.protocol.base.fe.FeReadResult
import com.soltavex.support.ble.protocol.base.model.BooleanResult
import com.soltavex.support.ble.protocol.base.model.KeyResult
import com.soltavex.support.ble.protocol.base.model.UpgradeResult
import com.soltavex.support.ble.protocol.base.model.WriteResult
import com.soltavex.support.ble.protocol.bike.BLCommandID as ID
import com.soltavex.support.ble.protocol.bike.model.BLShutdownResult
import com.soltavex.support.ble.protocol.bike.model.DeviceMacResult
import com.soltavex.support.ble.protocol.bike.model.FingerOrderResult
import com.soltavex.support.ble.protocol.bike.model.FrontStatusResult
import com.soltavex.support.ble.protocol.bike.model.GearResult
import com.soltavex.support.ble.protocol.bike.model.GearValuesInfoResult
import com.soltavex.support.ble.protocol.bike.model.TransmissionVersionInfoResult
import com.soltavex.support.ble.protocol.bike.model.UpgradeProgressResult
import com.soltavex.support.ble.rover.annotations.CommandID
import com.soltavex.support.ble.rover.annotations.U16
import com.soltavex.support.ble.rover.annotations.U8

/**
 * The bike's commands, made by CommandManager. Setters reply one status byte, 0 meaning done.
 */
interface BLCommands {
    /** The handshake after connecting: the device key as text. */
    @CommandID(ID.GET_KEY)
    fun getKey(deviceKey: String): Command<KeyResult>

    /** A slice of the info text: the reply is u16 total length, then up to len bytes from offset. */
    @CommandID(ID.READ_INFO)
    fun readInfo(@U16 offset: Int, @U8 len: Int): Command<FeReadResult>

    @CommandID(ID.GET_CURRENT_GEAR)
    fun getCurrentGear(): Command<FeReadResult>

    @CommandID(ID.GET_FRONT_CURRENT_GEAR)
    fun getFrontCurrentGear(): Command<FeReadResult>

    @CommandID(ID.SET_CURRENT_GEAR)
    fun setCurrentGear(@U8 gear: Int): Command<BooleanResult>

    @CommandID(ID.FRONT_GEAR_CHANGE)
    fun frontGearChange(@U8 position: Int): Command<BooleanResult>

    @CommandID(ID.FINE_TUNE_GEAR)
    fun fineTuneGear(@U8 direction: Int): Command<BooleanResult>

    @CommandID(ID.FINE_TUNE_FRONT_GEAR)
    fun fineTuneFrontGear(@U8 direction: Int): Command<BooleanResult>

    /** 1 one gear up, 2 one gear down. */
    @CommandID(ID.REAR_LIFTING)
    fun rearLifting(@U8 direction: Int): Command<BooleanResult>

    @CommandID(ID.FRONT_LIFTING)
    fun frontLifting(@U8 direction: Int): Command<BooleanResult>

    /** 1 keep shifting up, 2 keep shifting down, 0 stop. */
    @CommandID(ID.REAR_SHIFTING)
    fun rearShifting(@U8 type: Int): Command<BooleanResult>

    @CommandID(ID.SET_PROTECTION_THRESHOLD)
    fun setProtectionThreshold(@U8 threshold: Int): Command<BooleanResult>

    @CommandID(ID.SET_FRONT_PROTECTION_THRESHOLD)
    fun setFrontProtectionThreshold(@U8 threshold: Int): Command<BooleanResult>

    /** 0 sleep, 1 on. */
    @CommandID(ID.BACK_DIAL_SLEEP)
    fun backDialSleep(@U8 sleep: Int): Command<BooleanResult>

    @CommandID(ID.SET_TOTAL_GEAR)
    fun setTotalGear(@U8 total: Int): Command<BooleanResult>

    @CommandID(ID.SET_GEAR_UP_VALUE)
    fun setGearUpValue(@U8 gear: Int, @U16 value: Int): Command<BooleanResult>

    @CommandID(ID.SET_FRONT_GEAR_LIMIT)
    fun setFrontGearLimit(@U8 gear: Int, @U16 value: Int): Command<BooleanResult>

    /** type 1 front, 2 rear; count u16 values from gear start (1-based). */
    @CommandID(ID.GEAR_VALUES_INFO)
    fun getFrontAndRearDerailleurGearValuesInfo(@U8 type: Int, @U8 start: Int, @U8 count: Int): Command<GearValuesInfoResult>

    /** Reads the back settings: 8 bytes, the first one the protect flag. */
    @CommandID(ID.BACK_SETTING)
    fun backSetting(): Command<GearValuesInfoResult>

    /** Writes the back settings: same ID as the read, with the 8 bytes as payload. */
    @CommandID(ID.BACK_SETTING)
    fun backSetting(@U8 protect: Int, data: ByteArray): Command<BooleanResult>

    @CommandID(ID.SWITCH_FINGER_ORDER)
    fun switchFingerOrder(@U8 order: Int): Command<BooleanResult>

    @CommandID(ID.SWITCH_FINGER_ORDER_2)
    fun switchFingerOrder2(@U8 abKey: Int, @U8 aKey: Int, @U8 cKey: Int): Command<FingerOrderResult>

    @CommandID(ID.SWITCH_FINGER_ORDER_OX_TWO)
    fun switchFingerOrderOXTwo(@U8 abKey: Int, @U8 aKey: Int, @U8 cKey: Int, @U8 bKey: Int): Command<FingerOrderResult>

    /** type 57 front, 54 left or single, 56 right. */
    @CommandID(ID.GET_DEVICE_MAC)
    fun getDeviceMac(@U8 type: Int): Command<DeviceMacResult>

    @CommandID(ID.UPDATE_DEVICE_MAC)
    fun updateDeviceMac(@U8 type: Int, mac: ByteArray): Command<BooleanResult>

    @CommandID(ID.SHUTDOWN)
    fun shutdown(): Command<BLShutdownResult>

    /** The 13-byte battery and version record; also pushed by the bike. */
    @CommandID(ID.VERSION_INFO)
    fun getTransmissionVersionInfo(@U8 start: Int, @U8 len: Int): Command<TransmissionVersionInfoResult>

    /** Rear gear pushes. */
    @CommandID(ID.GEAR_REPORT)
    fun serverReportGear(): Command<GearResult>

    /** Front status pushes. */
    @CommandID(ID.FRONT_STATUS_REPORT)
    fun frontStatusReport(): Command<FrontStatusResult>

    /** Upgrade progress [type, percentage], pushed while an accessory takes its firmware. */
    @CommandID(ID.UPGRADE_PROGRESS)
    fun upgradeProgressMonitoring(): Command<UpgradeProgressResult>

    /** Starts a firmware transfer; the reply arrives as WRITE_REPLY. */
    @CommandID(ID.START_WRITE, responseCmd = ID.WRITE_REPLY)
    fun startWrite(@U8 type: Int, @U16 totalPack: Int, @U16 crc: Int, @U8 deviceType: Int, updateKey: String): Command<WriteResult>

    /** One transfer pack, sent as a WritePack; acknowledged as WRITE_REPLY. */
    @CommandID(0x00, responseCmd = ID.WRITE_REPLY)
    fun write(@U16 pack: Int, data: ByteArray): TransmissionCommand<WriteResult>

    /** A control pack in the transfer channel (pack 0x2F2 with 01 F2 cancels an upgrade). */
    @CommandID(0x00, responseCmd = ID.WRITE_REPLY)
    fun upgrade(@U16 pack: Int, data: ByteArray): TransmissionCommand<UpgradeResult>
}
