/*
 * Marker subtype of LinkHandler that declares no methods of its own.
 */
package com.dalviza.melribex.navigation;

public interface LandingLoginLinkHandler extends LinkHandler {
}
