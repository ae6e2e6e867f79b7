// Stand-in for the react-native-network-info plug-in package: a plain package with no native modules.
package com.pusherman.networkinfo;

import com.facebook.react.ReactPackage;

public class RNNetworkInfoPackage implements ReactPackage {}
