/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.dalviza.melribex.render.ClipInfo;

public interface OverlayRenderer {
}
