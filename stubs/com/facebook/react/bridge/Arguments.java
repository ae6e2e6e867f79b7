// Stand-in for React Native's Arguments: builds native maps and arrays, nested ones included.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableMap makeNativeMap(Map<String, Object> map) {
        WritableNativeMap nativeMap = new WritableNativeMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            nativeMap.put(entry.getKey(), toNative(entry.getValue()));
        }
        return nativeMap;
    }

    public static WritableArray makeNativeArray(List<Object> list) {
        WritableNativeArray nativeArray = new WritableNativeArray();
        for (Object value : list) {
            nativeArray.add(toNative(value));
        }
        return nativeArray;
    }

    @SuppressWarnings("unchecked")
    private static Object toNative(Object value) {
        if (value instanceof Map && !(value instanceof WritableNativeMap)) {
            return makeNativeMap((Map<String, Object>) value);
        }
        if (value instanceof List && !(value instanceof WritableNativeArray)) {
            return makeNativeArray((List<Object>) value);
        }
        // Any other value is stored as it is; React Native's Arguments rejects types it cannot
        // convert.
        return value;
    }
}
