/*
 * Registers a native module, looked up from JavaScript as ReactEventsModule, whose postEvent
 * method takes an event name and a map of properties.
 */
package com.dalviza.melribex.reactnative.events;

import android.support.annotation.Nullable;

import com.dalviza.melribex.reactnative.AbstractReactModule;
import com.dalviza.melribex.reactnative.AbstractSingleModuleReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class ReactEventsPackage extends AbstractSingleModuleReactPackage {
    @Override
    protected NativeModule createNativeModule(ReactApplicationContext reactContext) {
        return new ReactEventsModule(reactContext);
    }

    public static class ReactEventsModule extends AbstractReactModule {

        public ReactEventsModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "ReactEventsModule";
        }

        /**
         * Both arguments are marked Nullable, so JavaScript may pass null or omit either of them.
         */
        @ReactMethod
        public void postEvent(@Nullable String event, @Nullable ReadableMap properties) {

        }

    }
}
