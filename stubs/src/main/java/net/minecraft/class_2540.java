// Stand-in for Minecraft's class_2540 (PacketByteBuf): a growable byte buffer with the game's encodings.
package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    private byte[] data = new byte[64];
    private int writer;
    private int reader;

    public class_2540() {
    }

    public class_2540(byte[] bytes) {
        this.data = bytes.clone();
        this.writer = bytes.length;
    }

    public byte[] bytes() {
        return Arrays.copyOf(data, writer);
    }

    public int readableBytes() {
        return writer - reader;
    }

    private void put(byte b) {
        if (writer == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writer++] = b;
    }

    private byte take() {
        if (reader >= writer) throw new IndexOutOfBoundsException("Buffer ended at " + reader);
        return data[reader++];
    }

    private void putBytes(byte[] bytes) {
        for (byte b : bytes) put(b);
    }

    private byte[] takeBytes(int n) {
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) out[i] = take();
        return out;
    }

    public class_2540 method_10804(int value) {
        while ((value & -128) != 0) {
            put((byte) (value & 127 | 128));
            value >>>= 7;
        }
        put((byte) value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = take();
            value |= (b & 127) << shift;
            if ((b & 128) == 0) return value;
        }
    }

    public class_2540 method_10788(String s, int maxLength) {
        if (s.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
        method_10804(utf8.length);
        putBytes(utf8);
        return this;
    }

    public String method_10800(int maxLength) {
        int len = method_10816();
        if (len > maxLength * 3) throw new IllegalStateException("String too long: " + len);
        // A negative length reaches new byte[n] and throws NegativeArraySizeException, unlike
        // Minecraft, which rejects it with its own check first.
        String s = new String(takeBytes(len), StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length());
        return s;
    }

    public class_2540 method_52941(float value) {
        putBytes(ByteBuffer.allocate(4).putFloat(value).array());
        return this;
    }

    public float readFloat() {
        return ByteBuffer.wrap(takeBytes(4)).getFloat();
    }

    public class_2540 method_52940(double value) {
        putBytes(ByteBuffer.allocate(8).putDouble(value).array());
        return this;
    }

    public double readDouble() {
        return ByteBuffer.wrap(takeBytes(8)).getDouble();
    }

    public class_2540 method_52974(long value) {
        putBytes(ByteBuffer.allocate(8).putLong(value).array());
        return this;
    }

    public long readLong() {
        return ByteBuffer.wrap(takeBytes(8)).getLong();
    }

    public class_2540 method_52964(boolean value) {
        put((byte) (value ? 1 : 0));
        return this;
    }

    public boolean readBoolean() {
        return take() != 0;
    }

    public class_2540 method_52997(int value) {
        put((byte) value);
        return this;
    }

    public byte readByte() {
        return take();
    }
}
