/*
 * Declares an Instagram media provider whose id is its fully qualified class name, visible to the
 * loader in this package, plus a key that appends .userFeed to that id.
 */
package com.dalviza.melribex.media.impl;

import com.dalviza.melribex.media.MediaProvider;
import com.dalviza.melribex.view.ActivityCallback;

public class InstagramMediaProvider implements MediaProvider, ActivityCallback {

    final static String providerId = InstagramMediaProvider.class.getName();
    private static final String userFeedKey = providerId + ".userFeed";

}
