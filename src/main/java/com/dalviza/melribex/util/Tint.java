/*
 * Declares an empty class with no fields or methods.
 */
package com.dalviza.melribex.util;

public class Tint {

}
