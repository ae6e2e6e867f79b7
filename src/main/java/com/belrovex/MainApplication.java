/*
 * Sets up the application process: it builds the React Native host and starts the native libraries
 * and services once per process. The host loads JavaScript from the "index" bundle with developer
 * support off, and gives React Native a fixed list of packages. onCreate runs the base application
 * setup first. It then initialises SoLoader, and only after that registers the crash manager and
 * the statistics lifecycle callbacks.
 */
package com.belrovex;

import com.AlexanderZaytsev.RNI18n.RNI18nPackage;
import com.BV.LinearGradient.LinearGradientPackage;
import com.corbt.keepawake.KCKeepAwakePackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.microsoft.appcenter.reactnative.analytics.AppCenterReactNativeAnalyticsPackage;
import com.microsoft.appcenter.reactnative.appcenter.AppCenterReactNativePackage;
import com.belderix.ap25.openalib.base.BaseApplication;
import com.oblador.vectoricons.VectorIconsPackage;
import com.opensettings.OpenSettingsPackage;
import com.pgyersdk.crash.PgyCrashManager;
import com.pusherman.networkinfo.RNNetworkInfoPackage;
import com.reactnative.photoview.PhotoViewPackage;
import com.rnfs.RNFSPackage;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.zyu.ReactNativeWheelPickerPackage;

import java.util.Arrays;
import java.util.List;

import org.pgsqlite.SQLitePluginPackage;
import org.reactnative.camera.RNCameraPackage;

public class MainApplication extends BaseApplication implements ReactApplication {


  /**
   * Created as a field initialiser, so the host exists before onCreate runs, and
   * getReactNativeHost hands out this same instance every time.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // With developer support off, the app runs the bundled JavaScript instead of fetching it
      // from a packager server.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // Each package adds native modules or views to React Native. The AppCenter analytics package
      // reads its enable mode from a string resource, so resources must be available when the host
      // first asks for this list.
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
          new RNFSPackage(),
          new KCKeepAwakePackage(),
          new AppCenterReactNativeAnalyticsPackage(MainApplication.this,
              getResources().getString(R.string.appCenterAnalytics_whenToEnableAnalytics)),
          new AppCenterReactNativePackage(MainApplication.this),
          new OpenSettingsPackage(),
          new RNNetworkInfoPackage(),
          new RNI18nPackage(),
          new PhotoViewPackage(),
          new LinearGradientPackage(),
          new VectorIconsPackage(),
          new RNDeviceInfo(),
          new PhotoViewPackage(),
          new LinearGradientPackage(),
          new RNCameraPackage(),
          new CustomReactPackage(),
          new SQLitePluginPackage(),
          new ReactNativeWheelPickerPackage()
      );
    }
    @Override
    protected String getJSMainModuleName() {
      return "index";
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // React Native loads its native code through SoLoader, so this must run before the bridge
    // starts; false means no native exopackage is used.
    SoLoader.init(this, /* native exopackage */ false);
    PgyCrashManager.register();
    StatConfig.setDebugEnable(false);
    // Statistics debug output is switched off on the previous line, and this call then hooks the
    // service into activity lifecycle events for the whole application.
    StatService.registerActivityLifecycleCallbacks(this);
  }
}
