package com.dalviza.melribex.model;

import android.graphics.Typeface;

/**
 * The title page of a {@link Slideshow}: whether it is shown, its text and how it is drawn.
 */
public class TitleInfo {
    public boolean enabled;
    public String title;
    public Typeface typeface;
    public int textSize;
}
