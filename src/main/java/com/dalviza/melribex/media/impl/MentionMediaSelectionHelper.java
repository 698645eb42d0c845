/*
 * Selection helper over adapter items that keeps a set of chosen mention names, which its dialog
 * listener fills.
 */
package com.dalviza.melribex.media.impl;

import com.dalviza.melribex.media.MediaSelectionHelper;

import java.util.Set;

public class MentionMediaSelectionHelper extends AbstractMediaSelectionHelper implements MediaSelectionHelper {

    Set<String> mentionNames;

}
