/*
 * Creates an instance of the given class through ClassManager.createInstance.
 */
package com.ai.mobile.im.codec.parse;

import com.ai.mobile.im.util.ClassManager;

public class MessageParserFactory {

    @SuppressWarnings("unchecked")
    public static <Type> Type createMessageParser(final Class<Type> clazz) {
        return ClassManager.createInstance(clazz);
    }
}
