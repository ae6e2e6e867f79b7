// Stand-in for the react-native-open-settings plug-in package: a plain package with no native modules.
package com.opensettings;

import com.facebook.react.ReactPackage;

public class OpenSettingsPackage implements ReactPackage {}
