// Stand-in for the react-native-linear-gradient plug-in package: a plain package with no native modules.
package com.BV.LinearGradient;

import com.facebook.react.ReactPackage;

public class LinearGradientPackage implements ReactPackage {}
