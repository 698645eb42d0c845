/*
 * Names the music data categories: tabs, hot, favorite, local, search and setting a favorite.
 */
package com.ss.android.ugc.live.tools.music.constants;

public enum MusicDataType {
    TYPE_TAB, TYPE_HOT, TYPE_FAVORITE, TYPE_LOCAL, TYPE_SEARCH, TYPE_SET_FAVORITE
}
