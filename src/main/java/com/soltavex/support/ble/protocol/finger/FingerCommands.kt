/*
 * Declares the fingerprint lock's commands as annotated method signatures, each returning a
 * Command or TransmissionCommand typed with the model its reply is read into. Every method except
 * endWrite names its request id through CommandID. Numeric parameters are tagged U8, U16 or U32,
 * while strings and byte arrays are left untagged. Several ids are shared by two methods, which
 * are then told apart by their parameter lists or mode defaults. Methods marked NoResponse are
 * typed with Void, since no result model is attached.
 */
package com.soltavex.support.ble.protocol.finger

import com.soltavex.support.ble.protocol.Command
import com.soltavex.support.ble.protocol.base.TransmissionCommand
import com.soltavex.support.ble.protocol.base.model.EmptyResult
import com.soltavex.support.ble.protocol.base.model.ErrorResult
import com.soltavex.support.ble.protocol.base.model.WriteResult
import com.soltavex.support.ble.protocol.finger.model.AssociateFingerResult
import com.soltavex.support.ble.protocol.finger.model.FingerAliasResult
import com.soltavex.support.ble.protocol.finger.model.FingerClearRecordResult
import com.soltavex.support.ble.protocol.finger.model.FingerPwdControlResult
import com.soltavex.support.ble.protocol.finger.model.FingerPwdResult
import com.soltavex.support.ble.protocol.finger.model.FingerRandomCodeResult
import com.soltavex.support.ble.protocol.finger.model.FingerRecordResult
import com.soltavex.support.ble.protocol.finger.model.FingerStartInputResult
import com.soltavex.support.ble.protocol.finger.model.FingerUnlockTimeResult
import com.soltavex.support.ble.protocol.keybox.model.DisableFactorySettingsResult
import com.soltavex.support.ble.protocol.keybox.model.KeyboxAlertResult
import com.soltavex.support.ble.protocol.keybox.model.KeyboxKeyResult
import com.soltavex.support.ble.protocol.keybox.model.KeyboxLockInfoResult
import com.soltavex.support.ble.protocol.keybox.model.KeyboxLockResult
import com.soltavex.support.ble.protocol.keybox.model.KeyboxModifyDeviceKeyResult
import com.soltavex.support.ble.protocol.keybox.model.KeyboxSetTimestampResult
import com.soltavex.support.ble.protocol.keybox.model.KeyboxUnlockResult
import com.soltavex.support.ble.rover.annotations.CommandID
import com.soltavex.support.ble.rover.annotations.NoResponse
import com.soltavex.support.ble.rover.annotations.U16
import com.soltavex.support.ble.rover.annotations.U32
import com.soltavex.support.ble.rover.annotations.U8

interface FingerCommands {
    @CommandID(0x31)
    fun getLockInfo(@U8 data: Int = 0x01): Command<KeyboxLockInfoResult>
    @CommandID(0x10)
    fun error(): Command<ErrorResult>
    @CommandID(0x01)
    fun getKey(deviceKey: String): Command<KeyboxKeyResult>
    @CommandID(0x02)
    fun setTimestamp(@U32 timestamp: Long): Command<KeyboxSetTimestampResult>
    @CommandID(0x03)
    fun setAlert(@U8 data: Int): Command<KeyboxAlertResult>
    /**
     * Mode comes before uid and timestamp and has a default, so Kotlin callers relying on the
     * defaults must pass uid and timestamp by name. For example, unlock(uid = 7, timestamp = t)
     * sends mode 0x01 and unlockType 0x00.
     */
    @CommandID(0x21)
    fun unlock(
            @U8 mode: Int = 0x01,
            @U32 uid: Long,
            @U32 timestamp: Long,
            @U8 unlockType: Int = 0x00
    ): Command<KeyboxUnlockResult>

    /**
     * Shares id 0x21 with unlock, and the mode default of 0x02 instead of 0x01 separates the two.
     */
    @CommandID(0x21)
    @NoResponse
    fun unlockReply(@U8 mode: Int = 0x02): Command<Void>

    @CommandID(0x22)
    fun lock(): Command<KeyboxLockResult>

    /**
     * Same id as lock, which sends no parameters, while this reply sends mode 0x02.
     */
    @CommandID(0x22)
    @NoResponse
    fun lockReply(@U8 mode: Int = 0x02): Command<Void>
    @CommandID(0x33)
    fun modifyDeviceKey(
            @U8 mode: Int = 0x01,
            deviceKey: String
    ): Command<KeyboxModifyDeviceKeyResult>

    /**
     * Same id and parameters as modifyDeviceKey, and only the mode default differs, so passing
     * mode explicitly decides which of the two is actually sent.
     */
    @CommandID(0x33)
    fun resetDeviceKey(
            @U8 mode: Int = 0x02,
            deviceKey: String
    ): Command<KeyboxModifyDeviceKeyResult>

    @CommandID(0x34)
    fun disableFactorySettings(@U8 mode: Int): Command<DisableFactorySettingsResult>
    @CommandID(0x35)
    @NoResponse
    fun restartFingerprintLock(@U8 mode: Int = 0x01): Command<Void>
    @CommandID(0x58)
    fun associateFingers(
            @U8 user: Int,
            @U8 mode: Int,
            number: ByteArray
    ): Command<AssociateFingerResult>

    @CommandID(0x52)
    fun cleanUnlockRecord(@U8 mode: Int = 0x01): Command<FingerClearRecordResult>

    /**
     * Shares 0x51 with getUnlockRecord but sends mode 0x02 and a U16 index instead of a U8 user,
     * startIndex and numCount.
     */
    @CommandID(0x51)
    @NoResponse
    fun recordReply(@U8 mode: Int = 0x02, @U16 index: Int): Command<Void>

    @CommandID(0x51)
    fun getUnlockRecord(
            @U8 mode: Int = 0x01,
            @U8 user: Int,
            @U8 startIndex: Int,
            @U8 numCount: Int
    ): Command<FingerRecordResult>

    @CommandID(0x55)
    fun setUnlockTime(
            @U8 user: Int,
            @U8 mode: Int,
            @U32 startTime: Long,
            @U32 endTime: Long,
            @U8 week: Int,
            @U8 group: Int
    ): Command<FingerUnlockTimeResult>

    /**
     * Uses id 0x55 like setUnlockTime but with a different parameter list and result model.
     */
    @CommandID(0x55)
    fun randomPwdConfig(
            @U8 maxLen: Int,
            @U32 validTime: Long
    ): Command<FingerRandomCodeResult>

    @CommandID(0x56)
    fun getPwdList(@U8 user: Int): Command<FingerPwdResult>

    @CommandID(0x54)
    fun pwdControl(
            @U8 type: Int,
            @U8 user: Int,
            @U8 mode: Int,
            code: ByteArray
    ): Command<FingerPwdControlResult>

    @CommandID(0x53)
    fun startInputPwd(
            @U8 user: Int,
            @U8 mode: Int
    ): Command<FingerStartInputResult>

    @CommandID(0x57)
    fun setUserAlias(
            @U8 user: Int,
            @U8 mode: Int,
            @U8 startIndex: Int,
            @U8 numCount: Int,
            alias: String
    ): Command<FingerAliasResult>

    @CommandID(0x13)
    fun shutdown(@U8 mode: Int = 0x00, @U8 data: Int = 0x01): Command<EmptyResult>

    /**
     * responseCmd 0xFC is shared with write, so both expect replies under one id although their
     * request ids, 0xFB and 0x00, differ.
     */
    @CommandID(0xFB, responseCmd = 0xFC)
    fun startWrite(
            @U8 type: Int,
            @U16 totalPack: Int,
            @U16 crc: Int,
            @U8 deviceType: Int,
            updateKey: String
    ): Command<WriteResult>

    @CommandID(0x00, responseCmd = 0xFC)
    fun write(@U16 pack: Int, data: ByteArray): TransmissionCommand<WriteResult>

    /**
     * The only method without CommandID; like write it takes a U16 pack and raw data, but it is
     * typed with Void.
     */
    @NoResponse
    fun endWrite(@U16 pack: Int, data: ByteArray): TransmissionCommand<Void>
}
