/*
 * Keeps one SnowflakeIncrementId per name in a static map and creates it on the first request for
 * that name. Later calls with the same name reuse that generator and ignore the ids they pass.
 */
package com.ai.ipu.basic.algo.snowflake;

import java.util.HashMap;
import java.util.Map;

public class SnowflakeManager {
    private static Map<String, SnowflakeIncrementId> snowflakeMap = new HashMap<>();

    private static SnowflakeIncrementId createIfAbsent(SnowflakeIncrementId snowFlake, String name, long datacenterId, long workId) {
        // Reading the map again under the class lock means two threads that both missed the map
        // still create only one generator for a name.
        synchronized (SnowflakeManager.class) {
            snowFlake = snowflakeMap.get(name);
            if (snowFlake == null) {
                snowFlake = new SnowflakeIncrementId(datacenterId, workId);
                snowflakeMap.put(name, snowFlake);
            }
            return snowFlake;
        }
    }

    public static long takeIncrementId(String name, String seed, int seqId) {
        // The seed's hash remainder is made non-negative, giving 0..30. seqId % 31 stays negative
        // for a negative seqId, and the constructor then throws IllegalArgumentException.
        SnowflakeIncrementId snowflakeId = takeSnowflake(name, Math.abs(seed.hashCode() % 31), seqId % 31);
        return snowflakeId.nextId();
    }

    public static SnowflakeIncrementId takeSnowflake(String name, long datacenterId, long workId) {
        SnowflakeIncrementId snowFlake = snowflakeMap.get(name);
        if (snowFlake == null) {
            snowFlake = createIfAbsent(snowFlake, name, datacenterId, workId);
        }
        return snowFlake;
    }
}
