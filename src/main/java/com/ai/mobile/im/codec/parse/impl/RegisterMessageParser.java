/*
 * Builds a RegisterMessage from a parsed document. Five text elements are copied in directly, and
 * the children of an optional map element become a map from name to text.
 */
package com.ai.mobile.im.codec.parse.impl;

import com.ai.mobile.im.codec.parse.IMessageParser;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.msg.RegisterMessage;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * [注册报文]
 */
public class RegisterMessageParser implements IMessageParser {

    @Override
    public AbstractMessage parse(final Document doc) throws Exception {
        RegisterMessage msg = new RegisterMessage();
        // Each lookup takes the first element of that name anywhere in the document; if one is
        // absent, item(0) is null and a NullPointerException follows.
        msg.setKey(doc.getElementsByTagName("key").item(0).getTextContent());
        msg.setAccount(doc.getElementsByTagName("account").item(0).getTextContent());
        msg.setDeviceId(doc.getElementsByTagName("deviceId").item(0).getTextContent());
        msg.setDeviceType(doc.getElementsByTagName("deviceType").item(0).getTextContent());
        msg.setDeviceModel(doc.getElementsByTagName("deviceModel").item(0).getTextContent());
        // setMap is called only when a map element exists; without one the message is returned
        // with no map set here.
        if (doc.getElementsByTagName("map") != null && doc.getElementsByTagName("map").item(0) != null
                && doc.getElementsByTagName("map").item(0).getChildNodes() != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            NodeList nodes = doc.getElementsByTagName("map").item(0).getChildNodes();
            // Every child node is stored, text nodes included, so whitespace between elements
            // appears under the DOM name #text; a later child with the same name overwrites an
            // earlier one.
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                map.put(node.getNodeName(), node.getTextContent());
            }
            msg.setMap(map);
        }
        return msg;
    }

}
