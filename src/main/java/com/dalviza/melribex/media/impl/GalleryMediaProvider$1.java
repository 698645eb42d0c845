/*
 * Declares an SQLObjectCursorLoader subclass typed to MediaItem that adds no members of its own.
 */
package com.dalviza.melribex.media.impl;

import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.content.SQLObjectCursorLoader;

class GalleryMediaProvider$1 extends SQLObjectCursorLoader<MediaItem> {
}
