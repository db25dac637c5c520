/*
 * Tracks a resource version for whichever app MultipleManager reports as current. Values are
 * cached in a static map keyed by app id and backed by the "MULTIPLE_APP_RECORD" preferences.
 */
package com.ai.ipu.mobile.frame.multiple;

import android.content.ContextWrapper;

import com.ai.ipu.mobile.data.SharedPrefUtil;

import java.util.HashMap;
import java.util.Map;

public class MultipleAppRecord {
    private static Map<String, String> resVersions = new HashMap<>();

    public static String getResVersion(ContextWrapper context) {
        String version = resVersions.get(MultipleManager.getCurrAppId());
        if (version != null) {
            return version;
        }
        // On a cache miss the stored value is read, with "" if absent. The result is not put into
        // the map, so later misses read preferences again.
        version = SharedPrefUtil.get("MULTIPLE_APP_RECORD", MultipleManager.getCurrAppId(), "");
        return version;
    }

    public static void setResVersion(ContextWrapper context, String resVersion) {
        resVersions.put(MultipleManager.getCurrAppId(), resVersion);
        SharedPrefUtil.put("MULTIPLE_APP_RECORD", MultipleManager.getCurrAppId(), resVersion);
    }
}
