// Stand-in for React Native's ReadableMap; toString() gives {"NativeMap":{...}} as JSON.
package com.facebook.react.bridge;

public interface ReadableMap {
}
