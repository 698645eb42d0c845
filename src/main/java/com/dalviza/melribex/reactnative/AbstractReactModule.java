/*
 * Base for React Native bridge modules that push events to JavaScript. Each sendEvent call emits
 * through the device event emitter of the module's React context. The varargs form builds its
 * payload from key/value pairs with ReactObjectMapper, and sends a null payload when it gets no
 * pairs.
 */
package com.dalviza.melribex.reactnative;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public abstract class AbstractReactModule extends ReactContextBaseJavaModule {

    /**
     * Built during construction from the subclass's getName().
     */
    public final String TAG = "Fg/"+getName();

    public AbstractReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    // Runs Runnables on the main (UI) thread.
    private static Handler UI_THREAD = new Handler(Looper.getMainLooper());
    public void runOnUIThread(Runnable r) {
        UI_THREAD.post(r);
    }

    protected void sendEvent(String eventName, @Nullable WritableMap params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    // Sends an event whose payload is built from alternating keys and values.
    public void sendEvent(String eventName, Object... args) {
        // An odd count would leave a key without a value, so the call is rejected before anything
        // is emitted.
        if (args.length % 2 != 0) {
            throw new IllegalArgumentException("args.length % 2 != 0");
        }
        if (args.length == 0) {
            // The cast selects the WritableMap overload instead of this varargs method.
            sendEvent(eventName, (WritableMap) null);
            return;
        }
        sendEvent(eventName, ReactObjectMapper.toWritableMap(args));
    }

}
