/*
 * Base for protocol frames that pair a FrameHeader with a ByteBuffer body. One constructor builds
 * a fresh header and allocates a new buffer. The other adopts an existing header and buffer and
 * immediately lets the subclass parse the body through readBody. Code, deadline and the printed
 * form all come from the header. The static block fills the log tag and all ten message slots
 * before any constructor can use them.
 */
package app.remote;

import app.core.service.net.protocol.header.FrameHeader;
import app.core.util.AppLog;

import java.nio.ByteBuffer;

public abstract class BaseFrame {

    private static final String logTag;
    private static final String[] messages = new String[10];

    protected FrameHeader connection;
    protected ByteBuffer buffer;

    private boolean enabled;


    /**
     * The buffer is always 7168 bytes here; bodyBufferSize reaches only the header.
     */
    public BaseFrame(boolean enabled, int priority, int bodyBufferSize, long timeoutThreshold) {
        this.enabled = enabled;
        connection = new FrameHeader(enabled, priority, bodyBufferSize, timeoutThreshold);
        buffer = ByteBuffer.allocate(7168);
    }

    /**
     * readBody is called from this constructor, so it runs before the subclass's field
     * initializers and constructor body, and a subclass field set there must not have an
     * initializer that would reset it. A connection that is not a FrameHeader fails with
     * ClassCastException.
     */
    public BaseFrame(boolean enabled, Object connection, ByteBuffer buffer) {
        this.enabled = enabled;
        this.connection = (FrameHeader) connection;
        if (buffer != null) {
            this.buffer = buffer;
            readBody();
        } else {
            // With a null buffer the body is never read and the buffer field stays null.
            AppLog.warn(logTag, messages[3]);
        }
    }


    public int getCode() {
        return connection.getCode();
    }


    public FrameHeader getConnection() {
        return connection;
    }


    public Long getDeadline() {
        return connection.getDeadline();
    }


    protected abstract boolean isReadable();


    protected abstract void readBody();


    @Override
    public String toString() {
        // The enabled flag picks messages[4] or messages[6] as the leading text, and messages[5]
        // separates it from the header's own text.
        return new StringBuilder().append(enabled ? messages[4] : messages[6])
                .append(messages[5]).append(connection.toString()).toString();
    }

    // Decodes the log tag first, then the message table in order.
    static {
        int i=0;
        String[] s = messages;
        int l = 9;
        int c=0;
        char[] a ;
        int k;
        String v="";
        String tag = null;
        // Each pass XORs the chars of v with one of five constants chosen by index modulo 5, so
        // index 7 uses the third, and the switch then stores the result.
        for (; ; ) {
            a = v.toCharArray();
            k = a.length;
            c = 0;
            for (; k > c; c++) {
                int b = a[c];
                int m = c % 5;
                a[c] = (char) (b ^
                        ((m == 0 ? 11 :
                                m == 1 ? 126 :
                                        m == 2 ? 51 :
                                                m == 3 ? 1 : 74)));
            }
            // l starts at 9, so the first result becomes the log tag and l moves to -1. The
            // default branch then fills messages[0], cases 0 to 7 each fill messages[i] and step i
            // and l by one, and case 8 fills messages[9].
            switch (l) {
                case 0: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 2;
                    l = 1;
                    continue;
                }
                case 1: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 3;
                    l = 2;
                    continue;
                }
                case 2: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 4;
                    l = 3;
                    continue;
                }
                case 3: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 5;
                    l = 4;
                    continue;
                }
                case 4: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 6;
                    l = 5;
                    continue;
                }
                case 5: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 7;
                    l = 6;
                    continue;
                }
                case 6: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 8;
                    l = 7;
                    continue;
                }
                case 7: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 9;
                    l = 8;
                    continue;
                }
                case 8: {
                    s[i] = new String(a).intern();
                    break;
                }
                case 9: {
                    tag = new String(a).intern();
                    l = -1;
                    v = "";
                    continue;
                }
                default: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 1;
                    l = 0;
                    continue;
                }
            }
            // Reached only after case 8, because a break inside the switch leaves only the switch;
            // this break ends the endless loop.
            break;
        }
        // A static final field can't be assigned inside the loop, so the tag is carried in a local
        // and assigned once here.
        logTag = tag;
    }
}
