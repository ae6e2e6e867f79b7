// Stand-in for React Native's WritableMap.
package com.facebook.react.bridge;

/**
 * Has only four of React Native's put methods.
 */
public interface WritableMap extends ReadableMap {
    void putNull(String key);

    void putString(String key, String value);

    void putMap(String key, ReadableMap value);

    void putArray(String key, WritableArray value);
}
