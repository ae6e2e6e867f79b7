// Stand-in for React Native's native map: a LinkedHashMap whose toString() is {"NativeMap":{...}},
// null values included.
package com.facebook.react.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Collections;
import java.util.LinkedHashMap;

public class WritableNativeMap extends LinkedHashMap<String, Object> implements WritableMap {

    public void putNull(String key) {
        put(key, null);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    /**
     * Keeps a live reference; React Native's native map takes over its contents instead.
     */
    public void putMap(String key, ReadableMap value) {
        put(key, value);
    }

    public void putArray(String key, WritableArray value) {
        put(key, value);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(Collections.singletonMap("NativeMap", this), SerializerFeature.WriteMapNullValue);
    }
}
