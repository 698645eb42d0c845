/*
 * Declares a LinkHandler subtype that adds no methods of its own.
 */
package com.dalviza.melribex.navigation;

public interface CreationLoginLinkHandler extends LinkHandler {
}
