/*
 * Adapts a ReactNative instance to React's DefaultHardwareBackBtnHandler, forwarding React's
 * default back-press callback to the owner's invokeDefaultBackPressed. Instances come only from
 * create.
 */
package com.dalviza.melribex.reactnative;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public final class BackPressHandler implements DefaultHardwareBackBtnHandler {
    private final ReactNative owner;

    private BackPressHandler(ReactNative owner) {
        this.owner = owner;
    }

    public static DefaultHardwareBackBtnHandler create(ReactNative owner) {
        return new BackPressHandler(owner);
    }

    public final void invokeDefaultOnBackPressed() {
        this.owner.invokeDefaultBackPressed();
    }
}
