// Stand-in for the react-native-i18n plug-in package: a plain package with no native modules.
package com.AlexanderZaytsev.RNI18n;

import com.facebook.react.ReactPackage;

public class RNI18nPackage implements ReactPackage {}
