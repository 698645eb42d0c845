/*
 * Declares a public concrete class that has no fields or methods.
 */
package com.dalviza.melribex.cast;

public class CastOptionsProvider {}
