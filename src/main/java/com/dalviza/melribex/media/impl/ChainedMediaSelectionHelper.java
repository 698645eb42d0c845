/*
 * Holds a list of other selection helpers, starting empty, while itself implementing the helper
 * interface.
 */
package com.dalviza.melribex.media.impl;

import com.dalviza.melribex.media.MediaSelectionHelper;

import java.util.ArrayList;
import java.util.List;

public class ChainedMediaSelectionHelper implements MediaSelectionHelper {
    private List<MediaSelectionHelper> helpers = new ArrayList<MediaSelectionHelper>();
}
