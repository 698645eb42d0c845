/*
 * Tracks the music camera screen's mode and its selected recording speed. setState records the new
 * mode and, when the old and new modes form one of the six defined transitions, reports that
 * transition to the listener. The speed follows the tab layout through the exposed tab listener.
 * Constructing the helper also fetches the shared MusicVideoManager, which wipes the music-camera
 * directory when it is first created.
 */
package com.dalviza.melribex.activity.musiccamera;

import android.support.design.widget.TabLayout;

import com.dalviza.melribex.R;

public class MusicCameraActivityHelper {
    public interface OnStateChangedListener {
        void onStateChanged(StateTransition transition);
    }
    /**
     * Declaration order must match the speed tabs: the tab at position 2 selects NORMAL.
     */
    public enum VideoSpeedOption {
        SLOWER(R.string.fg_string_musiccamera_slower),
        SLOW(R.string.fg_string_musiccamera_slow),
        NORMAL(R.string.fg_string_musiccamera_normal, true),
        FAST(R.string.fg_string_musiccamera_fast),
        FASTER(R.string.fg_string_musiccamera_faster);

        private final int labelRes;
        private final boolean defaultSelected;

        VideoSpeedOption(int labelRes) {
            this(labelRes, false);
        }
        VideoSpeedOption(int labelRes, boolean defaultSelected) {
            this.labelRes = labelRes;
            this.defaultSelected = defaultSelected;
        }
    }

    public enum State {
        DEFAULT,
        CLIP_AUDIO,
        RECORDING,
        PLAYBACK
    }

    /**
     * Only moves into and out of DEFAULT exist; a direct change such as RECORDING to PLAYBACK has
     * no entry.
     */
    public enum StateTransition {
        DEFAULT_TO_CLIP_AUDIO(State.DEFAULT, State.CLIP_AUDIO),
        CLIP_AUDIO_TO_DEFAULT(State.CLIP_AUDIO, State.DEFAULT),

        DEFAULT_TO_RECORDING(State.DEFAULT, State.RECORDING),
        RECORDING_TO_DEFAULT(State.RECORDING, State.DEFAULT),

        DEFAULT_TO_PLAYBACK(State.DEFAULT, State.PLAYBACK),
        PLAYBACK_TO_DEFAULT(State.PLAYBACK, State.DEFAULT);

        private final State from;
        private final State to;

        StateTransition(State from, State to) {
            this.from = from;
            this.to = to;
        }

        public State getFrom() {
            return from;
        }
        public State getTo() {
            return to;
        }

        /**
         * Linear scan over the six constants that returns null for any pair without an entry,
         * including a state set to itself.
         */
        public static StateTransition findTransition(State from, State to) {
            for (StateTransition transition : values()) {
                if (transition.getFrom().equals(from) && transition.getTo().equals(to)) {
                    return transition;
                }
            }
            return null;
        }
    }

    private final OnStateChangedListener stateListener;

    public MusicCameraActivityHelper(OnStateChangedListener stateListener) {
        this.stateListener = stateListener;
    }

    private TabLayout.OnTabSelectedListener tabSelectedListener
            = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // A tab position outside 0 to 4 throws ArrayIndexOutOfBoundsException.
            speed = VideoSpeedOption.values()[tab.getPosition()];
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    public TabLayout.OnTabSelectedListener getTabSelectedListener() {
        return tabSelectedListener;
    }

    private VideoSpeedOption speed = VideoSpeedOption.NORMAL;
    private State state = State.DEFAULT;

    private MusicVideoManager videoManager = MusicVideoManager.getInstance();

    public State getState() {
        return state;
    }

    /**
     * The state is updated even when no transition matches; in that case the listener is not
     * called.
     */
    public void setState(State newState) {
        State oldState = this.state;
        this.state = newState;
        dispatchTransition(oldState, this.state);
    }

    private void dispatchTransition(State oldState, State newState) {
        StateTransition transition = StateTransition.findTransition(oldState, newState);
        // A null listener is allowed and simply receives nothing.
        if (transition != null && stateListener != null) {
            stateListener.onStateChanged(transition);
        }
    }
}
