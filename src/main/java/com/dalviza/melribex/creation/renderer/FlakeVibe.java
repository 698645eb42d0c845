/*
 * Subclass of Vibe declaring no members; it inherits everything unchanged.
 */
package com.dalviza.melribex.creation.renderer;

public class FlakeVibe extends Vibe {
}
