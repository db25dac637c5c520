/*
 * An Application subclass holding a string map; because values is static, get and set share it
 * across every instance in the process, and nothing is persisted.
 */
package com.ai.mobile.im;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class PushApplication extends Application
{
    private static Map<String, String> values = new HashMap<String, String>();

    public String get(String key)
    {
        return values.get(key);
    }

    public void set(String key, String value)
    {
        values.put(key, value);
    }
}
