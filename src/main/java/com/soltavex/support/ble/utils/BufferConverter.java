/*
 * Reads or writes fields in order through one ByteBuffer whose position every get and put moves
 * forward, so a converter either parses a given array or builds a new one of fixed capacity, and
 * buffer() then takes the part written so far.
 */
package com.soltavex.support.ble.utils;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Sequential big-endian reader and writer of unsigned fields. A read past the end throws
 * {@link java.nio.BufferUnderflowException}.
 */
public class BufferConverter {
    private final ByteBuffer buffer;

    public BufferConverter(byte[] buffer) {
        this.buffer = ByteBuffer.wrap(buffer);
    }

    public BufferConverter(int capacity) {
        this.buffer = ByteBuffer.allocate(capacity);
    }

    public int getU8() {
        // The mask turns the signed byte into 0..255, so a byte 0xFF reads as 255 and not -1.
        return buffer.get() & 0xFF;
    }

    public int getU16() {
        return buffer.getShort() & 0xFFFF;
    }

    public long getU32() {
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    public byte[] getBytes(int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    public BufferConverter putU8(int value) {
        buffer.put((byte) value);
        return this;
    }

    public BufferConverter putU16(int value) {
        // The cast keeps only the low 16 bits, so putU16(0x12345) writes the bytes 23 45.
        buffer.putShort((short) value);
        return this;
    }

    public BufferConverter putU32(long value) {
        buffer.putInt((int) value);
        return this;
    }

    public BufferConverter putBytes(byte[] bytes) {
        buffer.put(bytes);
        return this;
    }

    /** The bytes written so far. */
    public byte[] buffer() {
        return Arrays.copyOf(buffer.array(), buffer.position());
    }
}
