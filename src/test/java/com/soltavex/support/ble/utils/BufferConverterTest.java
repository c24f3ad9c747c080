/*
 * Tests byte reading and formatting: unsigned 16-bit reads, a reply too short for the MAC model,
 * and the HexString round trip.
 */
package com.soltavex.support.ble.utils;

import com.soltavex.support.ble.protocol.bike.model.DeviceMacResult;
import com.soltavex.support.ble.rover.CommandManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BufferConverterTest {

    @Test
    public void u16ReadsAreUnsigned() {
        // The bytes FF FE are read high byte first as 65534; a signed read would give -2.
        assertEquals(0xFFFE, new BufferConverter(new byte[]{(byte) 0xFF, (byte) 0xFE}).getU16());
    }

    @Test
    public void aReplyTooShortForItsModelGivesNoResult() {
        // DeviceMacResult checks only for an empty payload; its 6 MAC bytes are missing here
        assertNull(CommandManager.getBlCommand().getDeviceMac(57).onResult(new byte[]{57, 1, 2}));
        // Seven bytes: the leading 57, then the six MAC bytes 01 to AB.
        DeviceMacResult mac = CommandManager.getBlCommand().getDeviceMac(57).onResult(new byte[]{57, 1, 2, 3, 4, 5, (byte) 0xAB});
        assertEquals("01:02:03:04:05:AB", mac.getMac());
        // valueOf writes the bytes in upper-case hex joined by ":".
        assertEquals("01:02:03:04:05:AB", HexString.valueOf(HexString.toBytes("01-02-03-04-05-ab", ":"), ":"));
    }
}
