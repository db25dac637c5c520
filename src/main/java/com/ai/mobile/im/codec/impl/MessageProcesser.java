/*
 * Maps a message type string to a parser class and lets MessageParserFactory create the instance;
 * text, reply and register each have their own parser class.
 */
package com.ai.mobile.im.codec.impl;

import com.ai.mobile.im.codec.IMessageProcesser;
import com.ai.mobile.im.codec.parse.IMessageParser;
import com.ai.mobile.im.codec.parse.MessageParserFactory;
import com.ai.mobile.im.codec.parse.impl.RegisterMessageParser;
import com.ai.mobile.im.codec.parse.impl.ReplyMessageParser;
import com.ai.mobile.im.codec.parse.impl.TextMessageParser;

public class MessageProcesser implements IMessageProcesser {

    @Override
    public IMessageParser createMessageParser(String type) {
        Class<? extends IMessageParser> representClass = null;
        // Matching is exact and case-sensitive, and a null type throws here; for "file" or any
        // unlisted type representClass stays null and null is passed to the factory.
        if(type.equals("text")) {
            representClass =  TextMessageParser.class;
        }else if(type.equals("reply")) {
            representClass =  ReplyMessageParser.class;
        }else if(type.equals("file")) {
            // 文件报文没有解析器
        }else if(type.equals("register")) {
            representClass =  RegisterMessageParser.class;
        }
        return MessageParserFactory.createMessageParser(representClass);
    }
}
