package com.dalviza.melribex.util;

/**
 * Intent action and extra names of the services, made under the app package like the others
 * ({@link ActivityConstants}).
 */
public final class IntentKeys {

    private IntentKeys() {
    }

    public static String action(String name) {
        return ActivityConstants.actionName(name);
    }

    public static String extra(String name) {
        return ActivityConstants.extraName(name);
    }
}
