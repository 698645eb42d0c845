/*
 * Click handler that, only when a create-with-song listener is set, reads the track of its music.
 * The clicked view is not used.
 */
package com.dalviza.melribex.profile;

import android.view.View;

import com.dalviza.melribex.api.music.Music;

final class MusicDetailDialog$$Lambda$1 implements View.OnClickListener {
    private MusicDetailDialog.OnCreateWithSongClickedListener onCreateWithSongClickedListener;
    private Music music;

    @Override
    public final void onClick(View view) {
        if (this.onCreateWithSongClickedListener != null) {
            this.music.getTrack();
        }
    }
}
