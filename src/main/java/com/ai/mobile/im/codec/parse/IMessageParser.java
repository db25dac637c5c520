package com.ai.mobile.im.codec.parse;

import com.ai.mobile.im.msg.AbstractMessage;

import org.w3c.dom.Document;

/**
 * Turns a parsed <message> document into the message of its type.
 */
public interface IMessageParser {

	AbstractMessage parse(Document doc) throws Exception;
}
