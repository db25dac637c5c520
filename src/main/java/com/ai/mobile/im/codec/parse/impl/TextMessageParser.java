/*
 * Builds a TextMessage from the text of the first content, receiver, sender, title and format
 * elements in the document.
 */
package com.ai.mobile.im.codec.parse.impl;

import com.ai.mobile.im.codec.parse.IMessageParser;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.msg.TextMessage;

import org.w3c.dom.Document;

/**
 * [文本报文解析]
 */
public class TextMessageParser implements IMessageParser {

    @Override
    public AbstractMessage parse(final Document doc) throws Exception {
        TextMessage msg = new TextMessage();
        // getTextContent joins all descendant text, so any markup nested inside content is
        // flattened to plain text; a missing element throws NullPointerException.
        msg.setContent(doc.getElementsByTagName("content").item(0).getTextContent());
        msg.setReceiver(doc.getElementsByTagName("receiver").item(0).getTextContent());
        msg.setSender(doc.getElementsByTagName("sender").item(0).getTextContent());
        msg.setTitle(doc.getElementsByTagName("title").item(0).getTextContent());
        msg.setFormat(doc.getElementsByTagName("format").item(0).getTextContent());
        return msg;
    }

   
}
