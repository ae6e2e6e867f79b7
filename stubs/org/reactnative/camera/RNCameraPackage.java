// Stand-in for the react-native-camera plug-in package: a plain package with no native modules.
package org.reactnative.camera;

import com.facebook.react.ReactPackage;

public class RNCameraPackage implements ReactPackage {}
