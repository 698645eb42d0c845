/*
 * Declares a public interface that has no methods or constants.
 */
package com.dalviza.melribex.cast;

public interface CastCaller {}
