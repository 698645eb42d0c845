/*
 * Shared base for metrics events, with static helpers that turn varargs key-value pairs into maps
 * through MetricsClient and pass them to the analytics backends. The track and trackAll helpers
 * each send one event to both the Amplitude and Appboy paths. Subclasses put their event-specific
 * sending in sendEvent, which callers reach only through the final send method.
 */
package com.dalviza.melribex.metrics;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.rx.Lambdas;
import com.crashlytics.android.answers.CustomEvent;

import java.util.Map;

import rx.functions.Action1;

public abstract class AbstractMetricsEvent implements MetricsEvent {

    private static final String[] EMPTY = {};

    /**
     * Collects the hashtags (without the leading '#') of all texts, joined by '|'.
     */
    public static String joinTexts(RichText... richTexts) {
        // Null texts are skipped, and empty pieces from repeated spaces are dropped. A bare "#" is
        // dropped too. Hashtags are gathered into a set first, so repeats collapse, and the joined
        // order follows the set's iteration order, not the text order. For example, "#a b #a #"
        // gives the pieces "#a", "b", "#a", "#", then "a", "a", "", and the result is just "a".
        return Stream.of(Stream.of(richTexts)
                     .filter(Lambdas::isNotNull)
                     .map(RichText::getText)
                     .map(String::trim)
                     .map(s -> s.split(" "))
                     .flatMap(parts -> Stream.of(parts))
                     .filter(s -> s.startsWith("#"))
                     .map(s -> s.substring(1))
                     .filter(s -> s.length() > 0)
                     .collect(Collectors.toSet()))
                     .flatMap(s -> Stream.of(new String[]{s}))
                     .collect(Collectors.joining("|"));
    }

    /**
     * Args go through MetricsClient.toMap, so they are read as pairs. Nothing is logged if
     * MetricsClient has no Answers client.
     */
    public static void trackAnswers(String event, Object... args) {
        final Map<String, Object> props = MetricsClient.toMap(args);
        new StringBuilder().append("trackAnswersEvent(").append(event).append(",").append(props).append(")");
        final CustomEvent customEvent = new CustomEvent(event);
        for (Map.Entry<String, Object> entry : props.entrySet()) {
            // Numbers stay numeric attributes. Every other value is turned into a string with ""
            // +, so a null value becomes the text "null".
            if (Number.class.isInstance(entry.getValue())) {
                customEvent.putCustomAttribute(entry.getKey(), Number.class.cast(entry.getValue()));
            } else {
                customEvent.putCustomAttribute(entry.getKey(), "" + entry.getValue());
            }
        }
        MetricsClient.getAnswers().ifPresent(answers -> answers.logCustom(customEvent));
    }

    /**
     * The event built by MetricsClient is passed to markerValue, which fills it in before it is
     * logged.
     */
    public static void trackAmazon(String eventName, Action1<AnalyticsEvent> markerValue) {
        MetricsClient.logAnalyticsEvent(eventName, e -> {
            markerValue.call(e);
            new StringBuilder().append("trackAmazonEvent(").append(e).append(")");
        });
    }

    /**
     * This sends the bare event with no properties to both Amplitude and Appboy.
     */
    public static void track(String event) {
        trackAmplitudeArgs(event);
        trackAppboyArgs(event);
    }

    public static void trackAll(String event, Object... args) {
        trackAmplitudeArgs(event, args);
        trackAppboyArgs(event, args);
    }

    public static void trackAmplitudeArgs(String event, Object... args) {
        final Map<String, Object> params = MetricsClient.toMap(args);
        trackAmplitude(event, params);
    }

    public static void trackAmplitude(String event, Map<String, Object> props) {
        new StringBuilder().append("trackAmplitudeEvent(").append(event).append(",").append(props).append(")");
        MetricsClient.logEvent(event, props);
    }

    public static void trackAppboyArgs(String event, Object... args) {
        final Map<String, Object> params = MetricsClient.toMap(args);
        trackAppboy(event, params);
    }

    public static void trackAppboy(String event, Map<String, Object> props) {
        new StringBuilder().append("trackAppboyEvent(").append(event).append(",").append(props).append(")");
        MetricsClient.logAppboyEvent(event, props);

    }

    /**
     * Final, so every event goes through this one entry point before the subclass's own sendEvent.
     */
    public final void send() {
        new StringBuilder().append("send(").append(getClass().getSimpleName()).append(")");
        sendEvent();
    }

    protected abstract void sendEvent();
}
