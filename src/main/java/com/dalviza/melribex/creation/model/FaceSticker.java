/*
 * Holds a single integer value with no behavior.
 */
package com.dalviza.melribex.creation.model;

public class FaceSticker {
    // ***** PUBLIC INSTANCE FIELDS ********************************************
    public int value;
}
