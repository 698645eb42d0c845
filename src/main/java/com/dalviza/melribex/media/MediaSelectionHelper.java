/*
 * Declares an empty helper interface with an empty nested selector interface.
 */
package com.dalviza.melribex.media;

public interface MediaSelectionHelper {

    public static interface MediaSelector {

    }

}
