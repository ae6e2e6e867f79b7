// Stand-in for React Native's ReactApplication (the host framework; its native libraries don't load on a JVM).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
