/*
 * Reduces a received frame body to one short error code, read through SafeBufferReader so that
 * read failures are logged instead of thrown. It prints as a prefix, the code and a closing brace.
 */
package app.remote;

import app.remote.buffer.SafeBufferReader;

import java.nio.ByteBuffer;

public abstract class ResultFrame extends BaseFrame {

    private static final String prefix;
    public int errorCode;


    public ResultFrame(Object connection, ByteBuffer buffer) {
        super(false, connection, buffer);
    }

    @Override
    protected void readBody() {
        if (isReadable()) {
            // The short is read in the buffer's byte order and sign-extended, so big-endian bytes
            // 0x01 0x2C give 300 and 0xFF 0xFF give -1.
            errorCode = SafeBufferReader.readShort(buffer, this);
        }
    }


    @Override
    public String toString() {
        return new StringBuilder(prefix).append(errorCode).append('}').toString();
    }


    // Decodes the toString prefix.
    static {
        String v="";
        int b;
        int c=0,m=0;
        char[] a = v.toCharArray();
        while (a.length > c) {
            b = a[c];
            m = c % 5;
            a[c] = (char) (b ^ ((m == 4 ? 96 : m == 3 ? 51 : m == 0 ?
                    69 : m == 1 ? 61 : 108)));
            c++;
        }
        prefix = new String(a).intern();
    }
}
