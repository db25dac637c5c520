/*
 * Turns one packet of XML text into a message object. It parses the text into a DOM, reads the
 * type element and uses it to choose a parser from the message processer. That parser fills the
 * type-specific fields, and this method then sets the common mid, handleKey and timestamp fields
 * itself.
 */
package com.ai.mobile.im.codec;

import com.ai.mobile.im.codec.parse.IMessageParser;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.util.ProcesserManager;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class MessageParse {


    public static Object parseBody(final String str) throws Exception {
        // 解析xml
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DOCTYPE,防止外部实体注入
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        ByteArrayInputStream is = new ByteArrayInputStream(str.toString().getBytes("UTF-8"));
        Document doc = builder.parse(is);

        // Only the first type element anywhere in the document counts; if there is none, item(0)
        // returns null and this line throws NullPointerException.
        String type = doc.getElementsByTagName("type").item(0).getTextContent();
        IMessageParser messageParser = ProcesserManager.getInstance().getMessageProcesser().createMessageParser(type);

         AbstractMessage msg = messageParser.parse(doc);
        msg.setMid(doc.getElementsByTagName("mid").item(0).getTextContent());
        msg.setHandleKey(doc.getElementsByTagName("handleKey").item(0).getTextContent());
        String timestamp = doc.getElementsByTagName("timestamp").item(0).getTextContent();
        // An empty or null timestamp becomes -1, so "" gives -1 and "1500" gives 1500; non-numeric
        // text throws NumberFormatException.
        msg.setTimestamp(Long.parseLong(timestamp == null || timestamp.equals("")?"-1":timestamp));
        return msg;
    }
}
