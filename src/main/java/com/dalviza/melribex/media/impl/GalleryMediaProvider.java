/*
 * Declares a media provider whose only member is a private id equal to its fully qualified class
 * name.
 */
package com.dalviza.melribex.media.impl;

import com.dalviza.melribex.media.MediaProvider;

public class GalleryMediaProvider implements MediaProvider {

    private static final String providerId = GalleryMediaProvider.class.getName();

}
