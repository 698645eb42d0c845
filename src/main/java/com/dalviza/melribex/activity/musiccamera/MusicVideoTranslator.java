/*
 * Maps a LocalMusicVideo to a CreationMelribex through one static method, which throws
 * UnsupportedOperationException for every input.
 */
package com.dalviza.melribex.activity.musiccamera;

import com.dalviza.melribex.api.creation.CreationMelribex;

public class MusicVideoTranslator {
    public static CreationMelribex translate(LocalMusicVideo input) {
        throw new UnsupportedOperationException("WUT");
    }
}
