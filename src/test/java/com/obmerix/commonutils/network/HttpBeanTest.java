/*
 * Checks AESUtil with the phone key and the token header HttpBean builds from it. The header
 * decrypts to the token and a time in seconds, joined by a comma. The time used is the stored
 * server time or the phone clock, whichever is later, and with no token the header is empty.
 */
package com.obmerix.commonutils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmerix.commonutils.utils.AESUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpBeanTest {
    private static String decrypt(String s) {
        return AESUtil.INSTANCE.aesDecrypt(s, AESUtil.PHONE_KEY);
    }

    @Test
    public void aesRoundTripsAndRejectsForeignText() {
        assertEquals("abc,600", decrypt(AESUtil.INSTANCE.aesEncrypt("abc,600", AESUtil.PHONE_KEY)));
        // Text that is not this key's ciphertext, and null, both come back as an empty string
        // rather than throwing.
        assertEquals("", decrypt("bm90IG91ciBjaXBoZXI="));
        assertEquals("", decrypt(null));
    }

    @Test
    public void tokenHeaderUsesTheLaterOfServerAndPhoneTime() {
        long now = System.currentTimeMillis() / 1000;
        HttpBean.INSTANCE.setToken("abc");
        HttpBean.INSTANCE.setTimestamp(now + 600);
        assertEquals("abc," + (now + 600), decrypt(HttpBean.INSTANCE.getAESToken()));

        HttpBean.INSTANCE.setTimestamp(now - 600);
        String[] parts = decrypt(HttpBean.INSTANCE.getAESToken()).split(",");
        assertEquals("abc", parts[0]);
        // 2 s of slack covers the clock ticking between the two reads.
        assertTrue(Math.abs(Long.parseLong(parts[1]) - now) <= 2);

        HttpBean.INSTANCE.setToken(null);
        assertEquals("", HttpBean.INSTANCE.getAESToken());
    }
}
