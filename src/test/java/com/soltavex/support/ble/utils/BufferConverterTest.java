package com.soltavex.support.ble.utils;

import com.soltavex.support.ble.protocol.bike.model.DeviceMacResult;
import com.soltavex.support.ble.protocol.bike.model.ReadRFIDResult;
import com.soltavex.support.ble.protocol.box.model.BoxLockTimerEvent;
import com.soltavex.support.ble.protocol.keybox.model.KeyboxLockResult;
import com.soltavex.support.ble.rover.CommandManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BufferConverterTest {

    @Test
    public void u32ReadsAreUnsignedAndBigEndian() {
        // "high 1 and low 2 give cardNumber 0000000100000002"
        ReadRFIDResult rfid = new ReadRFIDResult();
        rfid.setBuffer(new BufferConverter(8).putU32(1).putU32(2).buffer());
        assertEquals("0000000100000002", rfid.getCardNumber());
        // "A Long holds the unsigned 32-bit range up to 0xFFFFFFFF"
        KeyboxLockResult lock = new KeyboxLockResult();
        lock.setBuffer(new BufferConverter(6).putU8(1).putU8(0x05).putU32(0xFFFFFFFFL).buffer());
        assertEquals(0xFFFFFFFFL, lock.getTimestamp());
        assertTrue(lock.isUse1() && !lock.isUse2() && lock.isUse3());
    }

    @Test
    public void u8AndU16FieldsReadInOrder() {
        // "count 1 + id 1 + timestamp 4 + event 1 + period 1"
        BoxLockTimerEvent event = new BoxLockTimerEvent();
        event.setBuffer(new BufferConverter(8).putU8(2).putU8(200).putU32(1700000000L).putU8(1).putU8(7).buffer());
        assertEquals(200, event.getTimerId());
        assertEquals(1700000000L, event.getTimestamp());
        assertEquals(7, event.getPeriod());
        assertEquals(0xFFFE, new BufferConverter(new byte[]{(byte) 0xFF, (byte) 0xFE}).getU16());
    }

    @Test
    public void aReplyTooShortForItsModelGivesNoResult() {
        // DeviceMacResult checks only for an empty payload; its 6 MAC bytes are missing here
        assertNull(CommandManager.getBlCommand().getDeviceMac(57).onResult(new byte[]{57, 1, 2}));
        DeviceMacResult mac = CommandManager.getBlCommand().getDeviceMac(57).onResult(new byte[]{57, 1, 2, 3, 4, 5, (byte) 0xAB});
        assertEquals("01:02:03:04:05:AB", mac.getMac());
        assertEquals("01:02:03:04:05:AB", HexString.valueOf(HexString.toBytes("01-02-03-04-05-ab", ":"), ":"));
    }
}
