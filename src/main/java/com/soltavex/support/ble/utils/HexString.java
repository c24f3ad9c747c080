package com.soltavex.support.ble.utils;

import java.io.ByteArrayOutputStream;

/** Upper-case hex text of bytes and IDs, and bytes back from hex text. */
public class HexString {
    public static String valueOf(byte[] bytes) {
        return valueOf(bytes, " ");
    }

    public static String valueOf(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String valueOf(int value) {
        return String.format("0x%02X", value);
    }

    /**
     * Reads hex digit pairs; the separator and any other non-hex character (':' or '-' in a MAC)
     * are skipped.
     */
    public static byte[] toBytes(String hex, String separator) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int high = -1;
        for (char c : hex.replace(separator, "").toCharArray()) {
            int digit = Character.digit(c, 16);
            if (digit < 0) continue;
            if (high < 0) {
                high = digit;
            } else {
                out.write(high << 4 | digit);
                high = -1;
            }
        }
        return out.toByteArray();
    }
}
