/*
 * Declares an empty class with no fields or methods.
 */
package com.dalviza.melribex.creation.view.editmoment;

public class FGSlide {
}
