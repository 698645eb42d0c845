/*
 * Rebuilds a JavaScript error as a Java exception and reports it to Crashlytics through
 * logException. Each stack frame map becomes a StackTraceElement, with placeholders filled in for
 * missing keys, and the resulting array replaces the stack of an Exception whose message joins the
 * name and the reason.
 */
package com.dalviza.melribex.reactnative.logging;

import com.dalviza.melribex.reactnative.AbstractReactModule;
import com.dalviza.melribex.reactnative.AbstractSingleModuleReactPackage;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public class ReactCrashlyticsPackage extends AbstractSingleModuleReactPackage {
    @Override
    protected NativeModule createNativeModule(ReactApplicationContext reactContext) {
        return new ReactCrashlyticsModule(reactContext);
    }

    public static class ReactCrashlyticsModule extends AbstractReactModule {

        public ReactCrashlyticsModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "ReactCrashlyticsModule";
        }

        @ReactMethod
        public void recordCustomExceptionName(String decodedName, String reason, ReadableArray jsStack) {
            // One element per JavaScript frame, kept in the same order, so the top frame stays
            // first.
            final StackTraceElement[] stack = new StackTraceElement[jsStack.size()];

            for (int i = 0; i < jsStack.size(); i++) {
                final ReadableMap jsStackItem = jsStack.getMap(i);
                final String declaringClass = "";
                final String methodName = jsStackItem.hasKey("functionName") ? jsStackItem.getString("functionName") : "Unknown Function";
                final String fileName = jsStackItem.hasKey("fileName") ? jsStackItem.getString("fileName") : "Unknown File";
                final int lineNumber = jsStackItem.hasKey("lineNumber") ? jsStackItem.getInt("lineNumber") : -1;
                stack[i] = new StackTraceElement(declaringClass, methodName, fileName, lineNumber);
            }
            // With name "TypeError" and reason "x is undefined", the message is "TypeError: x is
            // undefined".
            final Exception object = new Exception(decodedName + ": " + reason);
            // Replacing the stack drops the Java frames of this bridge call, so the report shows
            // the JavaScript frames instead.
            object.setStackTrace(stack);
            Crashlytics.logException(object);
        }
    }
}
