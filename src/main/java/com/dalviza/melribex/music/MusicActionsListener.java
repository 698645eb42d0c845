/*
 * Callback contract for choosing a track, given as AudioInfo, and for primary and secondary
 * actions.
 */
package com.dalviza.melribex.music;

import com.dalviza.melribex.api.music.AudioInfo;

public interface MusicActionsListener {
    void onTrackSelected(AudioInfo uri);
    void onPrimaryAction();
    void onSecondaryAction();
}
