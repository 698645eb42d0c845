/*
 * Stand-in for com.ss.android.ugc.live.feed.manager.FeedDataManager of the vendor app (no source or
 * artifact here): holds the loaded feeds. Only the type is used here.
 */
package com.ss.android.ugc.live.feed.manager;

public interface FeedDataManager {
}
