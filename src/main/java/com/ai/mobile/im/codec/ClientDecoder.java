/*
 * Splits the incoming byte stream into packets that end with a byte of value 8. It gathers the
 * bytes before that terminator in a growing buffer, decodes them as UTF-8 text and passes the text
 * to MessageParse.parseBody. The resulting message object is written to the codec output.
 */
package com.ai.mobile.im.codec;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class ClientDecoder extends CumulativeProtocolDecoder {

    private final Charset charset = Charset.forName("UTF-8");

    /**
     * Keeps the bytes of a packet that is not yet complete between doDecode calls; the terminator
     * itself is never stored.
     */
    private IoBuffer buffer;

    public ClientDecoder() {
        buffer = IoBuffer.allocate(1024).setAutoExpand(true);
    }

    @Override
    public boolean doDecode(final IoSession session, final IoBuffer in, final ProtocolDecoderOutput out)
            throws Exception {
        boolean decoded = false;

        // Input is consumed one byte at a time and the loop stops right after the first
        // terminator, so bytes of a following packet stay in the input for the next pass.
        while (in.hasRemaining()) {
            byte value = in.get();
            if (value == 8) {
                decoded = true;
                break;
            } else {
                buffer.put(value);
            }
        }

        if (decoded) {
            // 存在完整packet
            buffer.flip();// 切换到读模式
            byte[] array = new byte[buffer.limit()];
            buffer.get(array);
            String value = new String(array, charset);
            buffer.clear();
            out.write(MessageParse.parseBody(value));
        }
        // Returning true makes CumulativeProtocolDecoder call doDecode again while input remains;
        // false waits for more data, with the partial packet kept in buffer.
        return decoded;
    }

    @Override
    public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
        // Drops any partial packet when the session ends.
        buffer.clear();
        super.finishDecode(session, out);
    }
}
