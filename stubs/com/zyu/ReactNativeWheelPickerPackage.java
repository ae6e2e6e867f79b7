// Stand-in for the react-native-wheel-picker plug-in package: a plain package with no native modules.
package com.zyu;

import com.facebook.react.ReactPackage;

public class ReactNativeWheelPickerPackage implements ReactPackage {}
