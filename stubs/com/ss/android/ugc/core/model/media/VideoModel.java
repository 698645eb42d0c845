/*
 * Stand-in for com.ss.android.ugc.core.model.media.VideoModel of the vendor app core (no source or
 * artifact here): the play info of a video. Only the type is used here.
 */
package com.ss.android.ugc.core.model.media;

public class VideoModel {
}
