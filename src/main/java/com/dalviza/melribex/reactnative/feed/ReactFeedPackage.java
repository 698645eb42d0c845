package com.dalviza.melribex.reactnative.feed;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.dalviza.melribex.feed.MelribexDetailActivity;
import com.dalviza.melribex.reactnative.AbstractReactModule;
import com.dalviza.melribex.reactnative.AbstractSingleModuleReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

/**
 * Lets the React screens open the melribexes their feeds show.
 */
public class ReactFeedPackage extends AbstractSingleModuleReactPackage {
    @Override
    public NativeModule createNativeModule(ReactApplicationContext reactContext) {
        return new ReactFeedModule(reactContext);
    }

    public static class ReactFeedModule extends AbstractReactModule {

        public ReactFeedModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        /**
         * JS finds this module by this exact string.
         */
        @Override
        public String getName() {
            return "ReactFeedModule";
        }

        /**
         * Opens the detail screen of one melribex. Dropped when no live activity exists to start
         * from.
         */
        @ReactMethod
        public void openMelribex(@Nonnull String melribexId, @Nullable String recommendationRequestId) {
            runOnUIThread(() -> Optional.ofNullable(getCurrentActivity())
                    .filter((Activity activity) -> !activity.isDestroyed())
                    .ifPresent((Activity activity) -> MelribexDetailActivity.launchById(activity, melribexId, recommendationRequestId)));
        }
    }
}
