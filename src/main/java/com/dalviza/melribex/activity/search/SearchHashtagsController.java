/*
 * Holds the app-wide event bus and HTTP client for hashtag searches, and defines the events that
 * report search progress. A term search posts a started event, then a finished or failed event
 * carrying the same term, so receivers can drop replies for an older term. Trending tags arrive in
 * an event of their own.
 */
package com.dalviza.melribex.activity.search;

import android.support.v4.util.Pair;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.http.HttpClient;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SearchHashtagsController {

    public static class FindTrendingHashtagsFinishedEvent {

        public List<Pair<String, Long>> hashtags;

        public FindTrendingHashtagsFinishedEvent(List<Pair<String, Long>> hashtags) {
            this.hashtags = hashtags;
        }

    }

    public static class FindHashtagsForTermStartedEvent {

        public String term;

        public FindHashtagsForTermStartedEvent(String term) {
            this.term = term;
        }

    }

    public static class FindHashtagsForTermFailedEvent {

        public String term;
        public Throwable error;

        public FindHashtagsForTermFailedEvent(String term, Throwable error) {
            this.term = term;
            this.error = error;
        }

    }

    public static class FindHashtagsForTermFinishedEvent {

        public String term;
        public List<Pair<String, Long>> hashtags;

        public FindHashtagsForTermFinishedEvent(String term, List<Pair<String, Long>> hashtags) {
            this.term = term;
            this.hashtags = hashtags;
        }

    }

    EventBus eventBus;
    HttpClient httpClient;

    /**
     * Both are read from the application instance, so it must exist before this runs; in the
     * fragment that happens at field initialization.
     */
    public SearchHashtagsController() {
        this.eventBus = MelribexApplication.getInstance().eventBus;
        this.httpClient = MelribexApplication.getInstance().httpClient;
    }

}
