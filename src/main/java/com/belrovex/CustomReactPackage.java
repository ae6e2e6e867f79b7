/*
 * Gives React Native a fixed-size list holding one new ilop and one new mta module on each call,
 * both built on the ReactApplicationContext passed in.
 */
package com.belrovex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the app's own native modules, "ilop" and "mta".
 */
public class CustomReactPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new ilop(reactContext), new mta(reactContext));
  }
}
