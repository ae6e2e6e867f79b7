// Stand-in for the react-native-device-info plug-in package: a plain package with no native modules.
package com.learnium.RNDeviceInfo;

import com.facebook.react.ReactPackage;

public class RNDeviceInfo implements ReactPackage {}
