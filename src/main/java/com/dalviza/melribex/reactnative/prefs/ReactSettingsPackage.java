/*
 * Gathers app configuration, credentials and device state into one map and hands it to JavaScript
 * through a callback. With it, the React Native side can call the platform API and adapt its
 * behaviour without more native calls. getSettings reads every value on each call, so the result
 * reflects prefs, login state and granted permissions at call time, not at module creation. A/B
 * test assignments are flattened into a single comma-separated key=value string.
 */
package com.dalviza.melribex.reactnative.prefs;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.reactnative.AbstractReactModule;
import com.dalviza.melribex.reactnative.AbstractSingleModuleReactPackage;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Prefs;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

public class ReactSettingsPackage extends AbstractSingleModuleReactPackage {

    @Override
    protected NativeModule createNativeModule(ReactApplicationContext reactContext) {
        return new ReactSettingsModule(reactContext);
    }

    public static class ReactSettingsModule extends AbstractReactModule {

       public ReactSettingsModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "ReactSettingsModule";
        }

        @ReactMethod
        public void getSettings(Callback callback) {

            // JavaScript receives this map as a plain object whose keys are the names put below.
            WritableMap params = new WritableNativeMap();
            Context context = MelribexApplication.getInstance();
            Resources res = context.getResources();
            // For test info {a=1, b=2} this gives "a=1,b=2", in the entry set's iteration order.
            // An empty map gives an empty string.
            String formattedTestGroups =
                    Stream.of(ABTest.getTestInfo().entrySet())
                          .map(entry -> entry.getKey() + "=" + entry.getValue())
                          .collect(Collectors.joining(","));

            params.putString("API_URL", Prefs.getPlatformBaseUrl());
            params.putString("ACCESS_TOKEN", Prefs.getFgAccessToken());
            params.putString("FACEBOOK_ACCESS_TOKEN", Prefs.getFbAccessToken());
            params.putString("API_KEY", "YOUR_API_KEY");
            // The version code is sent as a string, not as a number.
            params.putString("APP_VERSION", Integer.toString(Android.getVersionCode()));
            params.putBoolean("IN_QA_MODE", Prefs.isQaModeEnabled());
            // Uses Java's locale formatting, e.g. en_US.
            params.putString("LOCALE", res.getConfiguration().locale.toString());
            params.putString("OS_VERSION", Build.VERSION.RELEASE);
            params.putString("UNIQUE_DEVICE_ID", Prefs.getDeviceId());
            params.putString("TEST_GROUPS", formattedTestGroups);
            params.putBoolean("LOGGED_IN", AuthApi.isLoggedIn());
            params.putBoolean("BACKFLIP_ENABLED", Prefs.isBackflipEnabled());
            // True only if read access to external storage is granted at the moment of this call.
            params.putBoolean("PHOTOS_AUTHORIZED", PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE));

            // The callback is invoked once, synchronously, after every key is set.
            callback.invoke(params);
        }
    }
}
