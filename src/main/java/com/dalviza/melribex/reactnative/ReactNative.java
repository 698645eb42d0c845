/*
 * Hosts a React Native runtime for one Activity. The constructor builds a ReactInstanceManager
 * with the app's native packages and CodePush, resumes it against the activity and starts building
 * the JavaScript context in the background. When that context is ready, a listener stores it and
 * emits an "fg:settings" event carrying the CodePush key. Back presses that React leaves unhandled
 * return through invokeDefaultBackPressed to a replaceable handler. Static helpers normalise
 * version strings into major, minor and patch parts.
 */
package com.dalviza.melribex.reactnative;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.reactnative.audio.ReactAudioPlayerPackage;
import com.dalviza.melribex.reactnative.events.ReactEventsPackage;
import com.dalviza.melribex.reactnative.feed.ReactFeedPackage;
import com.dalviza.melribex.reactnative.logging.ReactCrashlyticsPackage;
import com.dalviza.melribex.reactnative.metrics.ReactMetricsPackage;
import com.dalviza.melribex.reactnative.navigation.ReactNavigationPackage;
import com.dalviza.melribex.reactnative.notifications.ReactNotificationsPackage;
import com.dalviza.melribex.reactnative.prefs.ReactSettingsPackage;
import com.dalviza.melribex.reactnative.social.ReactSocialPackage;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.react.shell.MainReactPackage;
import com.microsoft.codepush.react.CodePush;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class ReactNative {
    public final Activity activity;
    public final ReactInstanceManager instanceManager;
    /**
     * Read from Prefs once, at construction; it is used both to build CodePush and in the
     * fg:settings event.
     */
    String codePushKey;
    private final CodePush codePush;
    @Nullable
    public DefaultHardwareBackBtnHandler backButtonHandler;
    /**
     * Null until the React instance reports its context.
     */
    ReactContext reactContext;

    public ReactNative(final Activity activity) {
        this.activity = activity;
        this.codePushKey = Prefs.getCodePushKey();
        this.codePush = new CodePush(codePushKey, activity);
        this.backButtonHandler = activity::onBackPressed;

        instanceManager = ReactInstanceManager.builder()
                .setNativeModuleCallExceptionHandler(e -> {
                    Log.e("ReactNative", "Error in react native", e);
                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }
                })
                .setApplication(MelribexApplication.getInstance())
                .setJSBundleFile(CodePush.getJSBundleFile())
                .setJSMainModuleName("index.android")
                .addPackage(new MainReactPackage())
                .addPackage(new ReactCrashlyticsPackage())
                .addPackage(new ReactFeedPackage())
                .addPackage(new ReactNavigationPackage())
                .addPackage(new ReactSettingsPackage())
                .addPackage(new ReactAudioPlayerPackage())
                .addPackage(new ReactMetricsPackage())
                .addPackage(new ReactNotificationsPackage())
                .addPackage(new ReactSocialPackage())
                .addPackage(new ReactEventsPackage())
                .addPackage(codePush)
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
        // React Native 0.20 takes the activity and its back-press fallback on resume; the manager
        // starts in the RESUMED state, so they are handed over right away.
        instanceManager.onResume(activity, this::invokeDefaultBackPressed);
        // The listener is registered before context creation starts below, so the first context is
        // not missed.
        instanceManager.addReactInstanceEventListener(reactContext -> {
            this.reactContext = reactContext;
            sendEvent("fg:settings", ReactObjectMapper.toWritableMap("codePushKey", codePushKey));
        });
        // Skips a second creation if the manager has already begun building its context.
        if (!instanceManager.hasStartedCreatingInitialContext()) {
            instanceManager.createReactContextInBackground();
        }
    }

    /**
     * Called both through the onResume callback and by BackPressHandler.
     */
    final void invokeDefaultBackPressed() {
        if (backButtonHandler != null) {
            backButtonHandler.invokeDefaultOnBackPressed();
        }
    }

    public final void sendEvent(String eventName, @Nullable Object params) {
        // Events sent before the context exists are dropped, not queued.
        if (this.reactContext != null) {
          this.reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit(eventName, params);
        }
    }

    // Keeps only digits and dots of a version string
    static String stripToVersionChars(String version) {
        // For example, "v1.2.3-beta" becomes "1.2.3".
        return version.replaceAll("[^0-9\\.]", "");
    }

    static String[] splitVersion(String version) {
        // Splits on literal dots; String.split drops trailing empty parts, so "1.2." gives ["1",
        // "2"].
        return version.split("\\.");
    }

    // Pads or trims the version parts to exactly major, minor and patch
    static String[] padVersionParts(String[] parts) {
        // For example, ["1", "2"] becomes ["1", "2", "0"], and ["1", "2", "3", "4"] keeps only its
        // first three parts; a three-part array is returned as is.
        if (parts.length == 0) {
            parts = new String[]{"0", "0", "0"};
        } else if (parts.length == 1) {
            parts = new String[]{parts[0], "0", "0"};
        } else if (parts.length == 2) {
            parts = new String[]{parts[0], parts[1], "0"};
        } else if (parts.length != 3) {
            parts = new String[]{parts[0], parts[1], parts[2]};
        }
        return parts;
    }

    static String joinVersion(List parts) {
        // Joins the parts with "." via Strings.join, reversing splitVersion once the parts are
        // padded.
        return Strings.join(parts, ".");
    }
}
