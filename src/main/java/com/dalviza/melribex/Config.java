/*
 * Holds the app store selected for this build.
 */
package com.dalviza.melribex;

public class Config {
    public enum AppStore {
        DEV,
        GP,
        AMZ,
        ZH,
    }

    public static AppStore currentStore = AppStore.DEV;

    static {
        // valueOf throws if the name matches no constant.
        currentStore = AppStore.valueOf("GP");
        Log.d("Fg/Config", "APP_STORE: " + currentStore);
    }
}
