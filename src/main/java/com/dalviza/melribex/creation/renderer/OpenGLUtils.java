package com.dalviza.melribex.creation.renderer;

/**
 * Declares no members; only the implicit constructor exists.
 */
public class OpenGLUtils {

}
