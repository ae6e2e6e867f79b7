// Stand-in for the react-native-vector-icons plug-in package: a plain package with no native modules.
package com.oblador.vectoricons;

import com.facebook.react.ReactPackage;

public class VectorIconsPackage implements ReactPackage {}
