// Stand-in for the react-native-photo-view plug-in package: a plain package with no native modules.
package com.reactnative.photoview;

import com.facebook.react.ReactPackage;

public class PhotoViewPackage implements ReactPackage {}
