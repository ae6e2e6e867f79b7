// Stand-in for the react-native-sqlite-storage plug-in package: a plain package with no native modules.
package org.pgsqlite;

import com.facebook.react.ReactPackage;

public class SQLitePluginPackage implements ReactPackage {}
