// Stand-in for React Native's core package; the core modules are not rebuilt, so it has none.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
}
