/*
 * Builds a ReplyMessage from the text of the first type, account, code, content and format
 * elements; an absent element makes item(0) null and the call throws.
 */
package com.ai.mobile.im.codec.parse.impl;

import com.ai.mobile.im.codec.parse.IMessageParser;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.msg.ReplyMessage;

import org.w3c.dom.Document;

/**
 * [回复报文]
 */
public class ReplyMessageParser implements IMessageParser {

    @Override
    public AbstractMessage parse(final Document doc) throws Exception {
        ReplyMessage msg = new ReplyMessage();
        // type is read here as well as in MessageParse, which used the same value to choose this
        // parser.
        msg.setType(doc.getElementsByTagName("type").item(0).getTextContent());
        msg.setAccount(doc.getElementsByTagName("account").item(0).getTextContent());
        msg.setCode(doc.getElementsByTagName("code").item(0).getTextContent());
        msg.setContent(doc.getElementsByTagName("content").item(0).getTextContent());
        msg.setFormat(doc.getElementsByTagName("format").item(0).getTextContent());
        return msg;
    }

   
}
