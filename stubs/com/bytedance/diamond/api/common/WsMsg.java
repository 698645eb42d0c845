/*
 * Stand-in for com.bytedance.diamond.api.common.WsMsg of the vendor campaign SDK (no source or
 * artifact here): a message received over the web socket. Only the type is used here.
 */
package com.bytedance.diamond.api.common;

public class WsMsg {
}
