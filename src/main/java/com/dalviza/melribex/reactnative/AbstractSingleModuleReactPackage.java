/*
 * Base for packages that expose exactly one native module. createNativeModules wraps the
 * subclass's createNativeModule result in an immutable one-element list.
 */
package com.dalviza.melribex.reactnative;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public abstract class AbstractSingleModuleReactPackage extends AbstractReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(createNativeModule(reactContext));
    }

    protected abstract NativeModule createNativeModule(ReactApplicationContext reactContext);

}
