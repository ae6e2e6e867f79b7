/*
 * React Native module, registered as "mta", that forwards event and page-view tracking from
 * JavaScript to StatService. The event methods first convert the ReadableMap argument to
 * Properties with mapToProperties, store the result in the properties field, then pass it along
 * with the event name; the page-view methods pass only the page name. Begin and end event calls
 * use the React application context, while trackEvent and the page calls use the current activity.
 */
package com.belrovex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.stat.StatService;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class mta extends ReactContextBaseJavaModule {

    /**
     * Holds only the most recent converted map; each event call overwrites it before use.
     */
    private Properties properties=null;

    /**
     * Entries are read from the "NativeMap" object inside the JSON text of map.toString(). For
     * example, a map holding count 3 becomes the property "count"="3", and nested values become
     * their JSON text.
     */
    private Properties mapToProperties(ReadableMap map){
        String json = map.toString();
        JSONObject model = JSON.parseObject(json);
        JSONObject nativeMap= model.getJSONObject("NativeMap");
        Set<Map.Entry<String,Object>> mapModel = nativeMap.entrySet();
        Properties result =new Properties();
        for(Map.Entry<String,Object> entry:mapModel){
            // Every value is stored as its toString text; a null value is left out, as
            // Properties holds no nulls.
            if (entry.getValue() != null) {
                result.setProperty(entry.getKey(),entry.getValue().toString());
            }
        }
        return result;
    }

    @ReactMethod
    private void trackEventBegin(String event,ReadableMap map){
        properties = mapToProperties(map);
        StatService.trackCustomBeginKVEvent(getReactApplicationContext(), event, properties);
    }

    @ReactMethod
    private void trackEventEnd(String event,ReadableMap map){
        properties = mapToProperties(map);
        StatService. trackCustomEndKVEvent(getReactApplicationContext(), event, properties);
    }

    @ReactMethod
    private void trackEvent(String event ,ReadableMap map) {
        properties = mapToProperties(map);
        StatService. trackCustomKVEvent(getCurrentActivity(), event, properties);
    }

    @ReactMethod
    private void trackPageViewBegin(String pageName) {
        StatService.trackBeginPage(getCurrentActivity(), pageName);
    }

    @ReactMethod
    private void trackPageViewEnd(String pageName) {
        StatService.trackEndPage(getCurrentActivity(), pageName);
    }

    /**
     * JavaScript looks up this module in NativeModules by this name.
     */
    @Override
    public String getName() {
        return "mta";
    }

    public mta(ReactApplicationContext reactContext) {
        super(reactContext);
    }
}
