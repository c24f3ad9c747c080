/*
 * Declares the box lock's command set as an interface. Each method carries a command number and
 * returns a Command typed with the model its reply is parsed into. Parameters are tagged with
 * their 8-bit or 32-bit width, while the key strings carry no width tag. Several methods supply
 * defaults, such as 1 for the control, history or event id and for the lock mode, so callers can
 * omit them.
 */
package com.soltavex.support.ble.protocol.box

import com.soltavex.support.ble.protocol.Command
import com.soltavex.support.ble.protocol.base.model.BooleanResult
import com.soltavex.support.ble.protocol.base.model.KeyResult
import com.soltavex.support.ble.protocol.box.model.BoxLockInfoResult
import com.soltavex.support.ble.protocol.box.model.BoxLockResult
import com.soltavex.support.ble.protocol.box.model.BoxLockTimerEvent
import com.soltavex.support.ble.protocol.box.model.BoxLockUnlockHistoryAll
import com.soltavex.support.ble.protocol.box.model.BoxLockUnlockHistoryOne
import com.soltavex.support.ble.protocol.box.model.BoxUnlockResult
import com.soltavex.support.ble.protocol.scooter.model.ScooterUpdateBleKeyResult
import com.soltavex.support.ble.rover.annotations.CommandID
import com.soltavex.support.ble.rover.annotations.U32
import com.soltavex.support.ble.rover.annotations.U8

interface BoxCommands {

    @CommandID(49)
    fun getLockInfo(@U8 control: Int = 1): Command<BoxLockInfoResult>

    @CommandID(1)
    fun getKey(deviceKey: String): Command<KeyResult>

    @CommandID(50)
    fun updateBleKey(deviceKey: String): Command<ScooterUpdateBleKeyResult>

    @CommandID(55)
    fun getHistory(@U8 historyId: Int = 1): Command<BoxLockUnlockHistoryOne>

    @CommandID(56)
    fun getAllHistory(@U8 historyId: Int = 1): Command<BoxLockUnlockHistoryAll>

    /**
     * Every one of the four fields must be passed because none has a default: three one-byte
     * values and a four-byte timestamp.
     */
    @CommandID(57)
    fun addTimerEvent(
        @U8 eventId: Int,
        @U32 timestamp: Long,
        @U8 event: Int,
        @U8 period: Int
    ): Command<BooleanResult>

    @CommandID(58)
    fun deleteTimerEvent(@U8 eventId: Int): Command<BooleanResult>

    @CommandID(59)
    fun deleteAllTimerEvent(): Command<BooleanResult>

    @CommandID(60)
    fun selectTimerEvent(@U8 eventId: Int = 1): Command<BoxLockTimerEvent>

    @CommandID(61)
    fun setLockModel(@U8 model: Int): Command<BooleanResult>

    @CommandID(62)
    fun buzzerSwitch(@U8 status: Int): Command<BooleanResult>

    @CommandID(63)
    fun lowPowerAutoUnlock(@U8 status: Int): Command<BooleanResult>

    @CommandID(64)
    fun reset(): Command<BooleanResult>

    @CommandID(65)
    fun clearHistory(): Command<BooleanResult>

    /**
     * Lock and unlock share the mode, uid and timestamp layout. Lock ends with a reserve byte that
     * defaults to 0, while unlock ends with an unlockType the caller must supply.
     */
    @CommandID(21)
    fun lock(
        @U8 mode: Int = 1,
        @U32 uid: Long,
        @U32 timestamp: Long,
        @U8 reserve: Int = 0
    ): Command<BoxLockResult>

    @CommandID(5)
    fun unlock(
        @U8 mode: Int = 1,
        @U32 uid: Long,
        @U32 timestamp: Long,
        @U8 unlockType: Int
    ): Command<BoxUnlockResult>

}
