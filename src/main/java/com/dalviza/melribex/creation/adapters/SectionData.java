/*
 * Plain holder for a section's index, title and subtitle.
 */
package com.dalviza.melribex.creation.adapters;

public class SectionData {
    public int index;
    public String title;
    public String subtitle;
}
