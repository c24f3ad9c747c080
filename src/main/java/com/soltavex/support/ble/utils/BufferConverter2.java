/*
 * Parses little-endian records in order: each getter moves the shared position on by its width and
 * offset moves it without reading, so fields must be read in the order they lie, with skips over
 * the gaps.
 */
package com.soltavex.support.ble.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Sequential little-endian reader for the meter tables: unsigned and signed fields, fixed-width
 * ASCII text (cut at the first NUL) and skips.
 */
public class BufferConverter2 {
    private final ByteBuffer buffer;

    public BufferConverter2(byte[] buffer) {
        this.buffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
    }

    public int getU8() {
        return buffer.get() & 0xFF;
    }

    public int getU16() {
        return buffer.getShort() & 0xFFFF;
    }

    public long getU32() {
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    public short getS16() {
        return buffer.getShort();
    }

    public int getS32() {
        return buffer.getInt();
    }

    public byte[] getBytes(int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    public String getAsciiString(int length) {
        byte[] bytes = getBytes(length);
        int end = 0;
        while (end < length && bytes[end] != 0) end++;
        return new String(bytes, 0, end, StandardCharsets.US_ASCII);
    }

    public void offset(int skip) {
        // A negative skip moves back; a new position past the limit or below zero makes ByteBuffer
        // throw IllegalArgumentException.
        buffer.position(buffer.position() + skip);
    }
}
