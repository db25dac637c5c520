/*
 * Supplies the MINA codec filter with one encoder and one decoder, both created in the constructor
 * and returned for every session, so all sessions share these two instances.
 */
package com.ai.mobile.im.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class ClientCodecFactory implements ProtocolCodecFactory {


    private final ClientEncoder encoder;

    private final ClientDecoder decoder;

    public ClientCodecFactory() {
        encoder = new ClientEncoder();
        decoder = new ClientDecoder();
    }

    /**
     * The session argument is ignored and the same decoder comes back on each call.
     */
    @Override
    public ProtocolDecoder getDecoder(IoSession arg0) throws Exception {
        return decoder;
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession arg0) throws Exception {
        return encoder;
    }

}
