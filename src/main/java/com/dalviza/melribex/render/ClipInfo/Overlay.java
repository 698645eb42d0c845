/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.dalviza.melribex.render.ClipInfo;

public class Overlay{
}
