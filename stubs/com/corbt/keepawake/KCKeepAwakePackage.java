// Stand-in for the react-native-keep-awake plug-in package: a plain package with no native modules.
package com.corbt.keepawake;

import com.facebook.react.ReactPackage;

public class KCKeepAwakePackage implements ReactPackage {}
