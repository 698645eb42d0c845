/*
 * Decides whether the device matches a fixed set of model strings, compared case-insensitively as
 * substrings of Build.MODEL, or has a brand containing huawei.
 */
package com.dalviza.melribex.creation.camera.EffectsSDK;

import android.os.Build;

import java.util.HashSet;

public class EncodeBlackList {

    private static HashSet<String> models = new HashSet<>();

    static {
        models.add("SM-G5308W");
        models.add("HUAWEI");
        models.add("oppo a33m");
        models.add("HM 2A");
        models.add("camul00");
        models.add("P8");
        models.add("PSP7511DUO");
        models.add("HTC One");
        models.add("Galaxy S4");
        models.add("Fly");
    }

    /**
     * 当前位于黑名单中的设备不支持编码
     *
     * @return 当前的机型是否在黑名单中
     */
    public static boolean isBlacklistedDevice() {
        for (String model : models) {

            if (Build.MODEL.toLowerCase().contains(model.toLowerCase())) {
                return true;
            }

            // This brand check sits inside the loop, so it returns true for such a brand on the
            // first iteration. An empty set would skip the check and return false.
            if (Build.BRAND.toLowerCase().contains("huawei")) {
                return true;
            }
        }

        return false;
    }
}
