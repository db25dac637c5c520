/*
 * Sends any outgoing object as its toString() text in UTF-8 bytes, followed by one byte of value
 * 8, the terminator that ClientDecoder splits on.
 */
package com.ai.mobile.im.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class ClientEncoder extends ProtocolEncoderAdapter {


    @Override
    public void encode(final IoSession arg0, final Object arg1, final ProtocolEncoderOutput arg2)
            throws Exception {
        IoBuffer buff = IoBuffer.allocate(1024).setAutoExpand(true);
        buff.put(arg1.toString().getBytes("UTF-8"));
        buff.put((byte) 8);
        // flip sets the limit to the bytes written, so only the payload and terminator are sent.
        buff.flip();
        arg2.write(buff);
    }
}
