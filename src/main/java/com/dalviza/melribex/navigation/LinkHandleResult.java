/*
 * Handler outcomes; DeepLinkManager treats only NOT_HANDLED as failure and saves the URI on
 * CALLBACK_AFTER_LOGIN.
 */
package com.dalviza.melribex.navigation;

public enum LinkHandleResult {
	HANDLED,
	NOT_HANDLED,
	CALLBACK_AFTER_LOGIN
}
