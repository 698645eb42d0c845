/*
 * Builds the Intent action names and extra keys that activities pass to each other, prefixing each
 * short name with the app's own action or extra namespace through the two helper methods. Callers
 * use the constants, so every key for a given short name is built once, and sender and receiver
 * always agree on the exact string.
 */
package com.dalviza.melribex.util;

public class ActivityConstants {

    /**
     * These initializers call static methods rather than reading other static fields, so their
     * order in the class does not matter.
     */
    public static final String ACTION_LAUNCH_PREFAB = actionName("LAUNCH_PREFAB");

    public static final String ACTION_CREATE_FROM_URIS = actionName("CREATE_FROM_URIS");

    public static final String ACTION_LAUNCH_SOURCE = actionName("LAUNCH_SOURCE");

    public static final String EXTRA_REAL_NAME = extraName("REAL_NAME");

    public static final String EXTRA_USERNAME = extraName("USERNAME");

    public static final String EXTRA_PASSWORD = extraName("PASSWORD");

    public static final String EXTRA_FILE_URIS = extraName("FILE_URIS");

    public static final String EXTRA_PHOTO_INFOS = extraName("PHOTO_INFOS");

    public static final String EXTRA_PREFAB_TYPE = extraName("PREFAB_TYPE");

    public static final String EXTRA_HASH_TAGS = extraName("HASH_TAGS");

    public static final String EXTRA_MELRIBEX_TITLE = extraName("MELRIBEX_TITLE");

    public static final String EXTRA_MELRIBEX_AUDIO = extraName("MELRIBEX_AUDIO");

    public static final String EXTRA_LOGIN_LOCATION_TYPE = extraName("LOGIN_LOCATION_TYPE");

    public static final String EXTRA_LOGIN_LOCATION_EXTRA = extraName("LOGIN_LOCATION_EXTRA");

    public static final String EXTRA_MELRIBEX_ID = extraName("MELRIBEX_ID");

    public static final String EXTRA_URI = extraName("URI");

    public static final String EXTRA_FROM_CHATROOM = extraName("FROM_CHATROOM");

    /**
     * This is an action name, unlike the extras around it, so it is meant for Intent.setAction
     * rather than putExtra.
     */
    public static final String ACTION_MELRIBEX_OWNER = actionName("MELRIBEX_OWNER");

    public static final String EXTRA_MELRIBEX_NOTIFICATION = extraName("MELRIBEX_NOTIFICATION");

    public static final String EXTRA_NOT_START_MAIN_ACTIVITY = extraName("NOT_START_MAIN_ACTIVITY");

    /**
     * Example: actionName("LAUNCH_PREFAB") gives "com.dalviza.melribex.action.LAUNCH_PREFAB".
     */
    public static final String actionName(String actionName) {
        return "com.dalviza.melribex.action." + actionName;
    }

    /**
     * Same scheme under ".extra.", e.g. "com.dalviza.melribex.extra.URI".
     */
    public static final String extraName(String extraName) {
        return "com.dalviza.melribex.extra." + extraName;
    }

}
