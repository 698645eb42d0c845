/*
 * Declares the contract for an abstract CoordinatorLayout that also receives item-selection and
 * track-play callbacks through the two listener interfaces it implements. Subclasses supply
 * opening, setup with optional status-bar padding, back handling, an open-state query, an actions
 * listener and the audio file list.
 */
package com.dalviza.melribex.music;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

import com.dalviza.melribex.api.music.AudioInfo;

import java.util.List;

public abstract class SelectMusicView extends CoordinatorLayout implements MusicItemSelectionListener, MusicTrackPlayListener {
    public SelectMusicView(Context context) {
        super(context);
    }

    public SelectMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void open();

    public abstract void setUp(boolean applyStatusBarPadding);

    public abstract boolean handleBack();

    public abstract boolean isOpen();

    public abstract void setMusicActionsListener(MusicActionsListener listener);

    public abstract void setMyAudioFiles(List<AudioInfo> result);
}
