/*
 * Posts a status update with twitter4j from an AsyncTask, using OAuth credentials supplied by the
 * caller. The task is a static nested class and uses none of the enclosing helper's state.
 */
package com.dalviza.melribex.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class ArtistInteractionHelper {

    public Activity activity;



    public ArtistInteractionHelper(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Start it with execute(); the post then runs on a background thread instead of the UI thread.
     */
    public static class TweetTask extends AsyncTask<Object, Object, Object> {

        private String consumerKey;
        private String consumerSecret;
        private String accessToken;
        private String accessTokenSecret;
        private String status;

        public TweetTask(@NonNull String consumerKey,
                         @NonNull String consumerSecret,
                         @NonNull String accessToken,
                         @NonNull String accessTokenSecret,
                         @NonNull String status) {
            super();
            this.consumerKey = consumerKey;
            this.consumerSecret = consumerSecret;
            this.accessToken = accessToken;
            this.accessTokenSecret = accessTokenSecret;
            this.status = status;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The result is always null, so onPostExecute cannot tell success from failure.
            return postTweet();
        }

        private Void postTweet() {
            // A new Twitter client is configured from the four credentials on every run; nothing
            // is cached between tasks.
            ConfigurationBuilder cb = new ConfigurationBuilder();
            cb.setOAuthConsumerKey(consumerKey);
            cb.setOAuthConsumerSecret(consumerSecret);
            cb.setOAuthAccessToken(accessToken);
            cb.setOAuthAccessTokenSecret(accessTokenSecret);

            Twitter twitter = new TwitterFactory(cb.build()).getInstance();
            try {
                twitter.updateStatus(status);
            } catch (TwitterException e) {
                // A failed post is only printed to the stack trace; the caller is not notified.
                e.printStackTrace();
            }
            return null;
        }
    }
}
