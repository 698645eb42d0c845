/*
 * Declares an empty class with no fields or methods.
 */
package com.dalviza.melribex.render;

public class CircularEncoderBuffer {
}
