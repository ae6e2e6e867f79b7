// Stand-in for the react-native-fs plug-in package: a plain package with no native modules.
package com.rnfs;

import com.facebook.react.ReactPackage;

public class RNFSPackage implements ReactPackage {}
