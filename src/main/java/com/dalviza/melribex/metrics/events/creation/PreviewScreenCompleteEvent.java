/*
 * Collects the preview screen's music source and length choice in one shared event that lives
 * until it is sent. getInstance lazily creates it, and setMusicSource and the public
 * lengthSelection field update it. sendEvent reports the display names of both to two trackers,
 * then drops the instance. The next getInstance therefore starts over from None and Default.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class PreviewScreenCompleteEvent extends AbstractMetricsEvent {

    public enum SpeedSelected {
        Default("Default"),
        Custom("Custom");

        /**
         * Display text sent as the property value, so Custom is sent as Custom.
         */
        final String name;

        SpeedSelected(String name) {
            this.name = name;
        }
    };

    public enum MusicSources {
        None("None"),
        MyMusic("My Music"),
        FindMusic("Find Music");

        /**
         * Display text sent as the property value. For example, MyMusic is sent as My Music.
         */
        final String name;

        MusicSources(String name) {
            this.name = name;
        }
    };

    /**
     * Null before the first getInstance and again after each send.
     */
    private static PreviewScreenCompleteEvent instance;

    private MusicSources musicSource;

    public SpeedSelected lengthSelection;

    private PreviewScreenCompleteEvent() {
        musicSource = MusicSources.None;
        lengthSelection = SpeedSelected.Default;
    }

    /**
     * Builds the event only when none is held, so repeated calls before sending share one object
     * and its settings.
     */
    public static PreviewScreenCompleteEvent getInstance() {
        if (instance == null) {
            instance = new PreviewScreenCompleteEvent();
        }
        return instance;
    }

    /**
     * Records where the post's music was picked.
     */
    public final PreviewScreenCompleteEvent setMusicSource(MusicSources musicSource) {
        this.musicSource = musicSource;
        // Returns this so the call can be chained with sending.
        return this;
    }

    private final String eventName = "Preview Screen Complete";

    @Override
    public final void sendEvent() {
        trackAmplitudeArgs(eventName,
                "Music Source", musicSource.name,
                "Length Selection", lengthSelection.name);
        trackAppboyArgs(eventName,
                "Music Source", musicSource.name,
                "Length Selection", lengthSelection.name);
        // Clearing here makes the next getInstance build a fresh event with defaults, so choices
        // do not carry over to the next preview.
        instance = null;
    }

}
