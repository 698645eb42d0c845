package com.dalviza.melribex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalviza.melribex.api.melribex.Melribex;

public abstract class AbstractVideoView extends FrameLayout {
    public AbstractVideoView(Context context) {
        // Each constructor funnels into the three-argument one, so FrameLayout receives a null
        // AttributeSet and a zero default style unless the caller passes its own.
        this(context, null);
    }

    public AbstractVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setMelribex(Melribex melribex);

    public enum State {
        ERROR,
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        PLAYING,
        PAUSED,
        COMPLETED,
        STOPPED,
    }

    public interface Listener {

    }

    public static class SimpleListener implements Listener {
    }

    public abstract void setListener(Listener listener);
}
