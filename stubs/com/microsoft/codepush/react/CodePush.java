/*
 * Stand-in for com.microsoft.codepush.react.CodePush (CodePush over-the-air updates for React
 * Native), which is not served here. It talks to no update server, so no update is ever
 * downloaded: the JS bundle is always the one shipped in the app's assets, and the package
 * adds no native modules or views.
 */
package com.microsoft.codepush.react;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class CodePush implements ReactPackage {
    private static final String ASSETS_BUNDLE_PREFIX = "assets://";
    private static final String DEFAULT_JS_BUNDLE_NAME = "index.android.bundle";

    private final String deploymentKey;
    private final Context context;

    public CodePush(String deploymentKey, Context context) {
        this.deploymentKey = deploymentKey;
        this.context = context;
    }

    /** The bundle to run: with no downloaded update, the one in the app's assets. */
    public static String getJSBundleFile() {
        return ASSETS_BUNDLE_PREFIX + DEFAULT_JS_BUNDLE_NAME;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
