/*
 * Wraps relative ByteBuffer reads so that any exception is logged and turned into a fallback
 * return instead of propagating. Each read hands the failure, frame and buffer to
 * exceptionHandler. exceptionHandler logs the frame, buffer state and stack trace through
 * logError, then sets the frame's error code to 10000. Callers must check errorCode, because the
 * numeric fallbacks -1 and 0 are also valid values.
 */
package app.remote.buffer;

import app.remote.ResultFrame;
import app.core.util.AppLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SafeBufferReader {

    /**
     * Slot 0 is printed when the buffer is null, slot 1 precedes the frame summary, slot 2
     * precedes the buffer description, slot 3 precedes the stack trace and slot 4 is the log tag.
     */
    private static final String[] messages = new String[5];


    public static Byte readByte(ByteBuffer buffer, ResultFrame frame) {
        try {
            // A boxed Byte lets failure return null; reading at the limit throws
            // BufferUnderflowException without moving the position.
            return buffer.get();
        } catch (BufferUnderflowException e) {
            // fillInStackTrace re-records the trace at this catch site and returns the same
            // exception, so the logged trace starts in this reader method.
            exceptionHandler(e.fillInStackTrace(), frame, buffer);
        } catch (BufferOverflowException e) {
            exceptionHandler(e.fillInStackTrace(), frame, buffer);
        } catch (Exception e) {
            exceptionHandler(e.fillInStackTrace(), frame, buffer);
        }
        return null;
    }

    public static ByteBuffer readBytes(ByteBuffer buffer, byte[] dest, ResultFrame frame) {
        try {
            // get(dest) either fills all of dest or, when fewer than dest.length bytes remain,
            // transfers nothing and throws; on success it returns the buffer itself.
            return buffer.get(dest);
        } catch (BufferUnderflowException e) {
            exceptionHandler(e.fillInStackTrace(), frame, buffer);
        } catch (BufferOverflowException e) {
            exceptionHandler(e.fillInStackTrace(), frame, buffer);
        } catch (Exception e) {
            exceptionHandler(e.fillInStackTrace(), frame, buffer);
        }
        return null;
    }

    /**
     * SafeBufferReader method for int values (4 bytes)
     */
    public static int readInt(ByteBuffer buffer, ResultFrame frame) {
        try {
            return buffer.getInt();
        } catch (BufferUnderflowException e) {
            exceptionHandler(e.fillInStackTrace(), frame, buffer);
        } catch (BufferOverflowException e) {
            exceptionHandler(e.fillInStackTrace(), frame, buffer);
        } catch (Exception e) {
            exceptionHandler(e.fillInStackTrace(), frame, buffer);
        }
        return -1;
    }

    /**
     * SafeBufferReader method for short values (2 bytes)
     */
    public static short readShort(ByteBuffer buffer, ResultFrame frame) {
        try {
            return buffer.getShort();
        } catch (BufferUnderflowException e) {
            exceptionHandler(e.fillInStackTrace(), frame, buffer);
        } catch (BufferOverflowException e) {
            exceptionHandler(e.fillInStackTrace(), frame, buffer);
        } catch (Exception e) {
            exceptionHandler(e.fillInStackTrace(), frame, buffer);
        }
        return -1;
    }

    /**
     * SafeBufferReader method for long values (8 bytes)
     */
    public static long readLong(ByteBuffer buffer, ResultFrame frame) {
        try {
            return buffer.getLong();
        } catch (BufferUnderflowException e) {
            exceptionHandler(e.fillInStackTrace(), frame, buffer);
        } catch (BufferOverflowException e) {
            exceptionHandler(e.fillInStackTrace(), frame, buffer);
        } catch (Exception e) {
            exceptionHandler(e.fillInStackTrace(), frame, buffer);
        }
        // A returned 0L can't be told apart from a stored zero without checking the frame.
        return 0L;
    }

    private static String logError(Throwable e, ResultFrame frame, ByteBuffer buffer) {
        StringBuilder sb = new StringBuilder();

        // With a null frame the error line holds only messages[1].
        if (frame != null) {
            // This runs before exceptionHandler sets 10000, so the logged code is the one the
            // frame held before this failure.
            sb.append(frame.toString());
            sb.append(
                    new StringBuilder(messages[2])
                            .append(buffer == null ? messages[0] : buffer.toString())
                            .toString());
        }
        AppLog.error(messages[4], new StringBuilder(messages[1]).append(sb.toString()).toString());
        // Any exception while formatting the stack trace is ignored, so logging never throws from
        // the error path.
        try {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            String stacktrace = errors.toString();
            AppLog.error(messages[4], new StringBuilder(messages[3]).append(stacktrace).toString());
        } catch (Exception mE) {
        }
        return sb.toString();
    }

    // Logs the read failure and flags the frame with error code 10000.
    private static void exceptionHandler(Throwable exception, ResultFrame frame, ByteBuffer buffer) {
        logError(exception, frame, buffer);
        if (frame != null) frame.errorCode = 10000;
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
        // l starts at messages.length, which is 5. The default branch therefore writes slot 0 and
        // sets i back to 0, case 0 writes slot 0 again, and cases 1 to 4 fill the rest. Case 4
        // exits through the break after the switch.
        for (; ; ) {
            a = v.toCharArray();
            k = a.length;
            c = 0;
            for (; k > c; c++) {
                int b = a[c];
                int m = c % 5;
                a[c] = (char) (b ^
                        ((m == 0 ? 31 :
                                m == 1 ? 40 :
                                        m == 2 ? 10 :
                                                m == 3 ? 97 : 27)));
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
