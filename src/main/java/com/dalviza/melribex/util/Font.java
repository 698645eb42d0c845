/*
 * Value holder pairing a Typeface with its asset file name and display title, with equality and
 * hashing over all three fields and a shared default instance.
 */
package com.dalviza.melribex.util;

import android.graphics.Typeface;

public class Font {
    public final String filename;
    public final String title;
    public final Typeface typeface;

    public Font(String filename, String title, Typeface typeface) {
        this.filename = filename;
        this.title = title;
        this.typeface = typeface;
    }

    @Override
    public String toString() {
        return "Font [title=" + title + ", filename=" + filename + "]";
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same three fields that equals compares, with null counting as 0, so equal
		// fonts always get equal hash codes.
		result = prime * result + ((filename == null) ? 0 : filename.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((typeface == null) ? 0 : typeface.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes rather than using instanceof means a subclass instance never equals a
		// plain Font.
		if (getClass() != obj.getClass())
			return false;
		Font other = (Font) obj;
		if (filename == null) {
			if (other.filename != null)
				return false;
		} else if (!filename.equals(other.filename))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (typeface == null) {
			if (other.typeface != null)
				return false;
		} else if (!typeface.equals(other.typeface))
			return false;
		return true;
	}

	/**
	 * Uses the system Typeface.DEFAULT with "default" as both file name and title.
	 */
	public static Font DEFAULT = new Font("default", "default", Typeface.DEFAULT);
}
