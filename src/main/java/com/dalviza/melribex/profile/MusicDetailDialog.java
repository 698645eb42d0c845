package com.dalviza.melribex.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;

import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.music.Music;
import com.dalviza.melribex.api.music.MusicLink;
import com.dalviza.melribex.api.music.Track;
import com.dalviza.melribex.view.BottomSheetDialogs;

public class MusicDetailDialog {
    /**
     * Told the track of the music when the user chooses to create with it.
     */
    public interface OnCreateWithSongClickedListener {
        void onCreateWithSongClicked(Track track);
    }

    /**
     * The music sheet of the melribex, without the create-with-this-song row.
     */
    public static BottomSheetDialog show(Context context, Melribex melribex) {
        return show(context, melribex, null);
    }

    /**
     * Shows a bottom sheet with the music attribution of the melribex, a row per buy link that
     * opens the store page, and, with a listener and a track, a row to create with the song.
     */
    public static BottomSheetDialog show(Context context, Melribex melribex,
                                         @Nullable OnCreateWithSongClickedListener listener) {
        final BottomSheetDialogs.Builder builder = new BottomSheetDialogs.Builder(context);
        builder.addItem(Flipagrams.getMusicAttribution(melribex));
        final Music music = melribex.getMusic();
        if (music != null) {
            if (listener != null && music.getTrack() != null) {
                builder.addItem(R.string.fg_string_create_with_song,
                        v -> listener.onCreateWithSongClicked(music.getTrack()));
            }
            if (music.getBuyLinks() != null) {
                for (final MusicLink link : music.getBuyLinks()) {
                    if (link.getStoreName() != null && link.getBuyUrl() != null) {
                        builder.addItem(link.getStoreName(), android.graphics.Typeface.NORMAL,
                                v -> Activities.startActivity(context,
                                        new Intent(Intent.ACTION_VIEW, Uri.parse(link.getBuyUrl()))));
                    }
                }
            }
        }
        final BottomSheetDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
