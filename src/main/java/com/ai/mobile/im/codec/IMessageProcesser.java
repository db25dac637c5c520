package com.ai.mobile.im.codec;

import com.ai.mobile.im.codec.parse.IMessageParser;

/**
 * Chooses the parser for a message type.
 */
public interface IMessageProcesser {

	IMessageParser createMessageParser(String type);
}
