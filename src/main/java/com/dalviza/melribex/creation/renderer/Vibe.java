package com.dalviza.melribex.creation.renderer;

/**
 * Base type of the vibes, the animated effects picked beside the filters. Declares no members of
 * its own.
 */
public class Vibe {
}
