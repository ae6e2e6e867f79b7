// Stand-in for React Native's ReactNativeHost. It creates every package's native modules and plays
// the JS side: callModule invokes a module's @ReactMethod by module and method name, as the bridge
// does, and getReactContext().getEmittedEvents() holds the events sent to JS.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactApplicationContext mReactContext;
    private final Map<String, NativeModule> mModules = new HashMap<>();

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected String getJSMainModuleName() {
        return "index.android";
    }

    void onActivityCreated(Activity activity) {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                    // A later module with the same name silently replaces the earlier one; React
                    // Native throws there unless the module allows overriding.
                    mModules.put(module.getName(), module);
                }
            }
        }
        mReactContext.setCurrentActivity(activity);
    }

    public ReactApplicationContext getReactContext() {
        return mReactContext;
    }

    /** Calls moduleName.methodName(args) as JS would; the method must be a @ReactMethod. */
    public void callModule(String moduleName, String methodName, Object... args) {
        NativeModule module = mModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + moduleName);
        }
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                method.setAccessible(true);
                try {
                    // Runs synchronously on the calling thread and rethrows the method's exception
                    // to the caller; React Native queues the call on its native-modules thread.
                    method.invoke(module, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
                return;
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + moduleName + "." + methodName);
    }
}
