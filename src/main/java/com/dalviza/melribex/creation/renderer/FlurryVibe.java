/*
 * A Vibe subclass that adds no fields or methods of its own.
 */
package com.dalviza.melribex.creation.renderer;

public class FlurryVibe extends Vibe {}
