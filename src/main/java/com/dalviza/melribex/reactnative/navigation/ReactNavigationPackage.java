/*
 * Exposes one React Native native module that lets JavaScript drive screen navigation: setting the
 * share menu, opening URLs through the deep link manager, starting a new React screen and setting
 * the navigation bar. The package's factory method builds the module, and JavaScript then calls
 * its @ReactMethod methods. Each method except openUrl hands its work to runOnUIThread and acts
 * only when a current activity exists and is not destroyed. The share and bar methods also require
 * that activity to be a ReactActivity, whose reactFragment they update.
 */
package com.dalviza.melribex.reactnative.navigation;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.reactnative.AbstractReactModule;
import com.dalviza.melribex.reactnative.AbstractSingleModuleReactPackage;
import com.dalviza.melribex.reactnative.ReactActivity;
import com.dalviza.melribex.reactnative.ReactFragment;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import javax.annotation.Nonnull;

public class ReactNavigationPackage extends AbstractSingleModuleReactPackage {
    public static class ReactNavigationModule extends AbstractReactModule {
        public ReactNavigationModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            // JavaScript finds the module under this name, so changing it breaks every caller on
            // that side.
            return "ReactNavigationModule";
        }

        @ReactMethod
        public void setDeeplinkShareMenu(@Nullable String url, @Nullable String title, @Nullable String message) {
            // If there is no activity, it is destroyed, or it is not a ReactActivity, the call
            // silently does nothing.
            runOnUIThread(() -> Optional.ofNullable(getCurrentActivity())
                    .filter((Activity activity) -> !activity.isDestroyed())
                    .filter(ReactActivity.class::isInstance)
                    .map(activity -> (ReactActivity) activity)
                    .map(activity -> activity.reactFragment)
                    .ifPresent((ReactFragment reactFragment) -> {
                        reactFragment.shareUrl = url;
                        reactFragment.shareTitle = title;
                        reactFragment.shareText = message;
                        // Invalidating forces the options menu to be rebuilt so it picks up the
                        // share values just stored.
                        reactFragment.getActivity().invalidateOptionsMenu();
                    }));
        }

        /**
         * Unlike the other methods this is not wrapped in runOnUIThread, so the deep link manager
         * is called on the thread the bridge calls it on.
         */
        @ReactMethod
        public void openUrl(@Nonnull String url) {
            // Falls back to the application context when no activity is attached
            DeepLinkManager.getInstance().handleUri(Optional.ofNullable(getCurrentActivity()).map(Context.class::cast).orElse(MelribexApplication.getInstance()), Uri.parse(url));
        }

        @ReactMethod
        public void pushViewWithProperties(@Nullable ReadableMap configuration, @Nullable ReadableMap properties) {
            // Both maps are turned into Bundles and handed to startReactActivity, which opens
            // another React screen on top of the current activity.
            runOnUIThread(() -> Optional.ofNullable(getCurrentActivity())
                    .filter((Activity activity) -> !activity.isDestroyed())
                    .ifPresent((Activity activity) -> ReactActivity.startReactActivity(activity, Arguments.toBundle(configuration), Arguments.toBundle(properties))));
        }

        @ReactMethod
        public void setNavigationBarConfiguration(@Nullable ReadableMap configuration) {
            // Same guards as the share menu; the whole configuration is passed to the fragment as
            // one Bundle.
            runOnUIThread(() -> Optional.ofNullable(getCurrentActivity())
                    .filter((Activity activity) -> !activity.isDestroyed())
                    .filter(ReactActivity.class::isInstance)
                    .map(activity -> (ReactActivity) activity)
                    .map(activity -> activity.reactFragment)
                    .ifPresent((ReactFragment reactFragment) -> reactFragment.setConfiguration(Arguments.toBundle(configuration))));
        }
    }

    @Override
    protected NativeModule createNativeModule(ReactApplicationContext reactApplicationContext) {
        // Each call builds a new module bound to the given React context.
        return new ReactNavigationModule(reactApplicationContext);
    }
}
