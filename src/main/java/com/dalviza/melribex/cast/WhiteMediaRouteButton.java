/*
 * Declares a plain class that has no superclass, fields or methods.
 */
package com.dalviza.melribex.cast;

public class WhiteMediaRouteButton {}
