package app.remote.buffer;

import java.math.BigInteger;

public class ByteWriter {
    private static final String[] messages= new String[6];

    // Private fields
    private byte[] data;
    private int position;

    /**
     * Constructor to get byte output stream
     *
     * @param dataLength The required size of the output stream
     */
    public ByteWriter(int dataLength) {
        // Attributes
        this.data = new byte[dataLength];
        this.position = 0;
    }

    /**
     * Check if argument value is possible with given bit range
     *
     * @param val  Value to check
     * @param bits Bit range of the value, ie. number of acceptable bits
     */
    private static void checkRange(long val, int bits) {
        BigInteger max = BigInteger.ONE.shiftLeft(bits); // 2^bits
        if (BigInteger.valueOf(val).compareTo(BigInteger.ZERO) < 0 ||
                BigInteger.valueOf(val).compareTo(max) >= 0) {
            throw new IllegalArgumentException(
                    val + messages[2] +
                            bits + messages[1] + max);
        }

    }

    /**
     * Ensures that internal output stream memory can fit the required bytes. If not,
     * automatically expand output stream's internal memory size.
     *
     * @param required Bytes required to fit in the internal output stream
     */
    private void ensureCapacity(int required) {
        // Expand size when possible
        if (data.length - position < required) {
            int newlen = data.length * 2;
            if (data.length * 2 < position + required) {
                newlen = position + required;
            }
            byte[] newdata = new byte[newlen];
            System.arraycopy(data, 0, newdata, 0, position);
            data = newdata;
        }
    }

    /**
     * Returns the number of bytes of data currently stored in the stream
     *
     * @return Size of this ByteWriter
     */
    public int size() {
        return position;
    }

    /**
     * Writes a short (16 bits) to the output stream. Automatically resize the output
     * stream to accommodate for the new bytes
     *
     * @param val Short value to be written out to the output stream
     */
    public void writeShort(int val) {
        checkRange(val, 16);
        ensureCapacity(Short.SIZE / Byte.SIZE);
        data[position++] = (byte) ((val >>> 8) & 0xFF);
        data[position++] = (byte) (val & 0xFF);
    }

    /**
     * Write short to the specified index, replacing the previous data in the output stream.
     * Throw IllegalArgumentException if the target index exceeds the stream.
     *
     * @param val   Short value to be written out
     * @param index Target index to write at
     */
    public void writeShortAt(int val, int index) {
        checkRange(val, 16);
        if (index > position - Short.SIZE / Byte.SIZE) {
            throw new IllegalArgumentException(messages[3]);
        }
        data[index++] = (byte) ((val >>> 8) & 0xFF);
        data[index++] = (byte) (val & 0xFF);
    }

    /**
     * Writes an unsigned integer (32 bits) to the output stream. Automatically
     * resize the output stream to accommodate for the new bytes
     *
     * @param val Integer value to be written out to the output stream
     */
    public void writeInt(long val) {
        checkRange(val, 32);
        ensureCapacity(Integer.SIZE / Byte.SIZE);
        data[position++] = (byte) ((val >>> 24) & 0xFF);
        data[position++] = (byte) ((val >>> 16) & 0xFF);
        data[position++] = (byte) ((val >>> 8) & 0xFF);
        data[position++] = (byte) (val & 0xFF);
    }

    /** Write integer at the specified index, replacing the previous data in the output
     * stream. Throw IllegalArgumentException if the target index exceeds the stream.
     *
     * @param val Integer value to be written out
     * @param index Target index to write at
     */
    public void writeIntAt(long val, int index) {
        checkRange(val, 32);
        if (index > position - Integer.SIZE / Byte.SIZE) {
            throw new IllegalArgumentException(messages[3]);
        }
        data[index++] = (byte) ((val >>> 24) & 0xFF);
        data[index++] = (byte) ((val >>> 16) & 0xFF);
        data[index++] = (byte) ((val >>> 8) & 0xFF);
        data[index++] = (byte) (val & 0xFF);
    }

    /**
     * Writes an array of bytes to the output stream
     *
     * @param byteArray The data array to be written out to the output stream
     */
    public void writeBytes(byte[] byteArray) {
        writeBytes(byteArray, 0, byteArray.length);
    }

    /**
     * Writes an array of bytes to the output stream with specified range
     *
     * @param byteArray The data array to be written out to the output stream
     * @param off       The start index of the data array to be written from
     * @param len       The length of the data array to be written out to output stream
     */
    public void writeBytes(byte[] byteArray, int off, int len) {
        ensureCapacity(len);
        System.arraycopy(byteArray, off, data, position, len);
        position += len;
    }

    /**
     * Writes a byte (8bits) to the output stream
     *
     * @param val Byte value to be written out to the output stream
     */
    public void writeByte(int val) {
        checkRange(val, 8);
        ensureCapacity(Byte.SIZE / Byte.SIZE);
        data[position++] = (byte) (val & 0xFF);
    }

    /**
     * Writes a long (64bits) to the output stream
     *
     * @param val Long value to be written out to the output stream
     */
    public void writeLong(long val) {
        ensureCapacity(Long.SIZE / Byte.SIZE);
        data[position++] = (byte) ((val >>> 56) & 0xFF);
        data[position++] = (byte) ((val >>> 48) & 0xFF);
        data[position++] = (byte) ((val >>> 40) & 0xFF);
        data[position++] = (byte) ((val >>> 32) & 0xFF);
        data[position++] = (byte) ((val >>> 24) & 0xFF);
        data[position++] = (byte) ((val >>> 16) & 0xFF);
        data[position++] = (byte) ((val >>> 8) & 0xFF);
        data[position++] = (byte) (val & 0xFF);
    }

    /** Writes a byte array to the output stream, with array's length included
     *
     * @param input Byte array to be written out to the output stream
     */
    public void writeByteArray(byte[] input) {
        writeShort(input.length);
        writeBytes(input, 0, input.length);
    }

    /** Generate output stream in byte array format      
     * 
     * @return Byte array representation of output stream 
     */
    public byte[] toByteArray() {
        byte[] copy = new byte[position];
        System.arraycopy(data, 0, copy, 0, position);
        return copy;
    }

    // Decodes the message table in order.
    static {
        int i=0;
        String[] s = messages;
        int l = s.length;
        int c=0;
        char[] a ;
        int k;
        String v="";
        for (; ; ) {
            a = v.toCharArray();
            k = a.length;
            c = 0;
            for (; k > c; c++) {
                int b = a[c];
                int m = c % 5;
                a[c] = (char) (b ^
                        ((m == 0 ? 40 :
                                m == 1 ? 101 :
                                        m == 2 ? 12 :
                                                m == 3 ? 70 : 42)));
            }
            switch (l) {
                case 0: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 1;
                    l = 1;
                    continue;
                }
                case 1: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 2;
                    l = 2;
                    continue;
                }
                case 2: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 3;
                    l = 3;
                    continue;
                }
                case 3: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 4;
                    l = 4;
                    continue;
                }
                case 4: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 5;
                    l = 5;
                    continue;
                }
                case 5: {
                    s[i] = new String(a).intern();
                    BigInteger.ONE.shiftLeft(64);
                    break;
                }
                default: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 0;
                    l = 0;
                    continue;
                }
            }
            break;
        }
    }
}
