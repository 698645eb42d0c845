package com.dalviza.melribex.bmpipeline;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.dalviza.melribex.util.Graphics;

import java.util.ArrayList;
import java.util.List;

/**
 * Not instantiable; only the nested types are used.
 */
public class BmPipeline {

    private BmPipeline() {}

    /**
     * The type of unary operation function to use in a {@code Builder}
     */
    public interface ModifyOperation {
        /**
         * Get the String containing data describing this operation
         *
         * @return String representation of all data of this operation
         */
        String describe();
    }

    public static class Builder {

        /**
         * Sizes default to 0 and the background defaults to black.
         */
        private int maxWidth = 0, maxHeight = 0, minWidth = 0, minHeight = 0, bgColor = Color.BLACK;
        private Uri uri;
        private Bitmap buffer;
        private Bitmap.Config preferredConfig;
        private boolean autoRotate;
        private byte[] tempStorage;

        private List<ModifyOperation> operations = new ArrayList<ModifyOperation>();

        @Override
        public String toString() {
            String bufferDesc = buffer != null ? buffer.getConfig() + "x" + buffer.getWidth()
                    + "x" + buffer.getHeight() : "null";
            // Renders the settings as a URI-like query string. preferredConfig and tempStorage
            // must be non-null here or this throws NullPointerException. A null buffer shows as
            // "null".
            String res = uri + "?preferredConfig=" + preferredConfig.name()
                    + "&maxWidth=" + maxWidth
                    + "&maxHeight=" + maxHeight
                    + "&minWidth=" + minWidth
                    + "&minHeight=" + minHeight
                    + "&buffer=" + bufferDesc
                    + "&bgColor=" + Graphics.a(bgColor)
                    + "&autoRotate=" + autoRotate
                    + "&tempStorage=" + tempStorage.length
                    + "&ops=[";
            // Descriptions are joined with no separator, for example
            // "ops=[Resize(640x480)CropCenterOperation()]".
            for (ModifyOperation operation : operations) {
                res += operation.describe();
            }
            return res + "]";
        }
    }
}
