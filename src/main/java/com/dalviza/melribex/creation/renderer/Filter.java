/*
 * Declares an empty Filter class with no fields or methods.
 */
package com.dalviza.melribex.creation.renderer;

public class Filter {
}
