package com.dalviza.melribex.profile;

public class MusicDetailDialog {
    /**
     * Has no methods. Click handlers check only whether an instance is set.
     */
    public interface OnCreateWithSongClickedListener {
    }
}
