/*
 * Tests the BLE packet layer: the CRC routine, the size rule of WritePack, and the layout of a
 * standard command frame.
 */
package com.soltavex.support.ble.protocol;

import com.soltavex.support.ble.exception.BleException;
import com.soltavex.support.ble.protocol.base.WritePack;
import com.soltavex.support.ble.rover.CommandManager;
import com.soltavex.support.ble.utils.CRC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PackTest {

    @Test
    public void crcIsCcittFalse() {
        // 0x29B1 is the published check value of CRC-16/CCITT-FALSE for the ASCII text
        // "123456789".
        assertEquals(0x29B1, CRC.crc16("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void writePackPutsCrcBeforePayloadForTheThreeSizesOnly() {
        // the cancel-upgrade pack: u16 0x02F2, then 01 F2 and 14 zero bytes
        byte[] cancel = CommandManager.getBlCommand().upgrade(0x2F2, new byte[]{1, (byte) 0xF2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}).toPack().getBuffer();
        // The 20 bytes are the two leading bytes the test names as CRC, then the 18-byte payload:
        // 02 F2, 01 F2 and 14 zeros.
        assertArrayEquals(new byte[]{0x76, 0x5B, 0x02, (byte) 0xF2, 0x01, (byte) 0xF2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, cancel);
        // The other two accepted sizes, 126 and 130, also give a buffer 2 bytes longer than the
        // payload.
        for (int size : new int[]{126, 130}) {
            WritePack pack = new WritePack();
            pack.setPayload(new byte[size]);
            assertEquals(size + 2, pack.getBuffer().length);
        }
        WritePack bad = new WritePack();
        bad.setPayload(new byte[19]);
        try {
            // A 19-byte payload is not one of the accepted sizes, so getBuffer must throw a
            // BleException with code 10.
            bad.getBuffer();
            fail();
        } catch (BleException e) {
            assertEquals(10, e.getCode());
        }
    }

    @Test
    public void standardFrameCarriesCmdLengthAndEncodedParameters() {
        byte[] frame = CommandManager.getBlCommand().setGearUpValue(3, 0x1234).toPack().getBuffer();
        // The parameters show up at the end of the frame: gear 3 as 03, then 0x1234 as 12 34, high
        // byte first.
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x00, 0x24, 0x03, 0x03, 0x12, 0x34}, frame);
    }
}
