/*
 * Gives each test a fresh app: before it, the account server starts and MainActivity runs through
 * setup, and after it the launch screen is hidden. call appends a JS callback, invokes the module
 * through the host and waits for the answer. events reads what was emitted to JS, and await polls
 * a condition while pumping the main looper.
 */
package com.belrovex;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import accountserver.AccountServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the manifest joins it, with the account-server stand-in, and plays the JS
 * side through the React Native host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JsTestBase {
    protected AccountServer server;
    protected MainActivity activity;
    protected ReactNativeHost host;

    @Before
    public void startApp() throws Exception {
        // Started first, so it is in place when MainActivity's setup runs.
        server = AccountServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
    }

    @After
    public void removeLaunchScreen() {
        host.callModule("ilop", "removeLauchScreenView");
    }

    /** Calls a module method with a JS callback as last argument; returns the callback's map. */
    protected JSONObject call(String module, String method, Object... args) {
        AtomicReference<Object> answer = new AtomicReference<>();
        // The callback goes after the given args, as the module methods expect it last.
        Object[] withCallback = Arrays.copyOf(args, args.length + 1);
        // Only the first value passed to the callback is kept.
        withCallback[args.length] = (Callback) values -> answer.set(values[0]);
        host.callModule(module, method, withCallback);
        await(() -> answer.get() != null);
        return nativeMap(answer.get());
    }

    protected static JSONObject nativeMap(Object map) {
        // The native map's toString is JSON wrapping the content under a NativeMap key, which this
        // unwraps.
        return JSON.parseObject(map.toString()).getJSONObject("NativeMap");
    }

    protected static ReadableMap map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads key then value pairs; an odd count throws ArrayIndexOutOfBoundsException and a
        // non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return Arguments.makeNativeMap(map);
    }

    /** The "data" of each event sent to JS so far. */
    protected List<JSONObject> events() {
        List<JSONObject> events = new ArrayList<>();
        // Each emitted value is unwrapped the same way as callback answers.
        for (Map.Entry<String, Object> event : host.getReactContext().getEmittedEvents()) {
            events.add(nativeMap(event.getValue()));
        }
        return events;
    }

    protected static void await(BooleanSupplier condition) {
        // Fails after 15 seconds; each pass pumps the main looper, then sleeps 5 ms so other
        // threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs an account up through get_verify_code "1" and sign_up, as JS does. */
    protected JSONObject signUp(String account, String password) {
        call("ilop", "get_verify_code", account, "1", "86");
        // The verify code is the last one the server recorded as sent to this account.
        return call("ilop", "sign_up", account, password, server.lastCode(account), "86");
    }
}
