/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.google.android.exoplayer.melribex;

public class LinearInterpolation {

}
