/*
 * Stand-in for com.ss.android.ugc.live.tools.music.model.BaseResponse of the vendor short-video
 * tools (no source or artifact here): a server response with data T and paging info M. Only the
 * type is used here.
 */
package com.ss.android.ugc.live.tools.music.model;

public class BaseResponse<T, M> {
}
