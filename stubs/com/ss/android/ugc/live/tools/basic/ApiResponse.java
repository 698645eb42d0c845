/*
 * Stand-in for com.ss.android.ugc.live.tools.basic.ApiResponse of the vendor short-video tools (no
 * source or artifact here): a server response with data T. Only the type is used here.
 */
package com.ss.android.ugc.live.tools.basic;

public class ApiResponse<T> {
}
