/*
 * Stand-in for com.ss.android.ugc.live.tools.basic.ResponseMeta of the vendor short-video tools (no
 * source or artifact here): the paging info of a server response. Only the type is used here.
 */
package com.ss.android.ugc.live.tools.basic;

public class ResponseMeta {
}
