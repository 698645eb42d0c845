/*
 * Holds the watermark settings that Slideshow.getWatermarkInfo resolves for rendering, compared by
 * value through equals and hashCode.
 */
package com.dalviza.melribex.model;

import android.graphics.Typeface;

public class WatermarkInfo {
    public boolean enabled;
    public String watermark;
    public Typeface typeface;
    public Slideshow.WatermarkLocation location;
    public int textSize;
    public boolean isDefault;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the hashes Boolean uses for true and false. isDefault is left out here
        // and in equals, so two infos that differ only in it are equal and hash alike.
        result = prime * result + (enabled ? 1231 : 1237);
        result = prime * result + ((location == null) ? 0 : location.hashCode());
        result = prime * result + textSize;
        result = prime * result + ((typeface == null) ? 0 : typeface.hashCode());
        result = prime * result + ((watermark == null) ? 0 : watermark.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        WatermarkInfo other = (WatermarkInfo) obj;
        if (enabled != other.enabled)
            return false;
        // Enum constants are singletons, so comparing location by reference is enough.
        if (location != other.location)
            return false;
        if (textSize != other.textSize)
            return false;
        if (typeface == null) {
            if (other.typeface != null)
                return false;
        } else if (!typeface.equals(other.typeface))
            return false;
        if (watermark == null) {
            if (other.watermark != null)
                return false;
        } else if (!watermark.equals(other.watermark))
            return false;
        return true;
    }
}
