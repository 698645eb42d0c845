/*
 * Stand-in for com.ss.android.ugc.live.shortvideo.model.HashTag of the vendor short-video module
 * (no source or artifact here): a hashtag given by the server. Only the type is used here.
 */
package com.ss.android.ugc.live.shortvideo.model;

public class HashTag {
}
