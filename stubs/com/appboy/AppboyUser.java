/*
 * Stand-in for com.appboy.AppboyUser (Appboy/Braze SDK), which is not served here. Custom
 * attributes are kept in memory and sent nowhere.
 */
package com.appboy;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppboyUser {
    String userId;
    private final Map<String, String> customAttributes = new LinkedHashMap<>();

    public boolean setCustomUserAttribute(String key, String value) {
        customAttributes.put(key, value);
        return true;
    }
}
