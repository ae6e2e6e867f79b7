package com.belderix.ap25.openalib.living_link;

import java.util.HashMap;
import java.util.Map;

/**
 * Environment arguments collected at start and handed to the SDK delegates.
 */
public class EnvConfigure {

    public static final Map<String, String> envArgs = new HashMap<>();

    public static void putEnvArg(String key, String value) {
        envArgs.put(key, value);
    }
}
