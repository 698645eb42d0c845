package com.dalviza.melribex.util;

/**
 * Intent actions and extras of the legacy screens, named like the others under the app package
 * ({@link ActivityConstants}).
 */
public final class IntentKeys {

    public static final String ACTION_ADD_MOMENTS = action("ADD_MOMENTS");

    public static final String ACTION_OPEN_ACTIVITY = action("OPEN_ACTIVITY");

    public static final String EXTRA_ACTIVITY_CLASS = extra("ACTIVITY_CLASS");

    public static final String EXTRA_AUDIO_INFO = extra("AUDIO_INFO");

    public static final String EXTRA_CAPTION = extra("CAPTION");

    public static final String EXTRA_FRAME_INFOS = extra("FRAME_INFOS");

    public static final String EXTRA_MEDIA_URIS = extra("MEDIA_URIS");

    public static final String EXTRA_PLACE_NAME = extra("PLACE_NAME");

    public static final String EXTRA_TITLE = extra("TITLE");

    public static final String EXTRA_URIS = extra("URIS");

    public static final String FROM_PHOTO_BOOTH = extra("FROM_PHOTO_BOOTH");

    private IntentKeys() {
    }

    public static String action(String name) {
        return ActivityConstants.actionName(name);
    }

    public static String extra(String name) {
        return ActivityConstants.extraName(name);
    }
}
