package com.dalviza.melribex.tw;

import android.content.Context;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Prefs;

import twitter4j.AccountSettings;
import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterListener;
import twitter4j.TwitterMethod;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The app's Twitter account link: the OAuth sign-in steps and a client signed in with the
 * credentials saved in Prefs. Every call is asynchronous and answers through the listener.
 */
public final class TwitterClient {
    private static final String TAG = "Fg/TwitterClient";

    private TwitterClient() {
    }

    /**
     * A client with the app's consumer key and, when saved, the user's access token.
     */
    public static AsyncTwitter createTwitter(TwitterListener listener) {
        final Context context = MelribexApplication.getAppContext();
        final ConfigurationBuilder cb = new ConfigurationBuilder()
                .setOAuthConsumerKey(context.getString(R.string.tw_consumer_key))
                .setOAuthConsumerSecret(context.getString(R.string.tw_consumer_secret));
        if (Prefs.hasTwitterAccessToken()) {
            cb.setOAuthAccessToken(Prefs.getTwitterAccessToken())
                    .setOAuthAccessTokenSecret(Prefs.getTwitterAccessTokenSecret());
        }
        final AsyncTwitter twitter = new AsyncTwitterFactory(cb.build()).getInstance();
        twitter.addListener(listener);
        return twitter;
    }

    /**
     * First OAuth step: asks for a request token whose authorization page returns to callbackUrl.
     */
    public static void startOAuthRequest(String callbackUrl, TwitterListener listener) {
        createTwitter(listener).getOAuthRequestTokenAsync(callbackUrl);
    }

    /**
     * Last OAuth step: trades the request token and the verifier for the user's access token.
     */
    public static void completeOAuth(RequestToken requestToken, String oauthVerifier, TwitterListener listener) {
        createTwitter(listener).getOAuthAccessTokenAsync(requestToken, oauthVerifier);
    }

    /**
     * Reads the signed-in account's settings and keeps its screen name in Prefs.
     */
    public static void fetchAccountSettings() {
        createTwitter(new TwitterAdapter() {
            @Override
            public void gotAccountSettings(AccountSettings settings) {
                Prefs.setTwitterUserName(settings.getScreenName());
            }

            @Override
            public void onException(TwitterException te, TwitterMethod method) {
                Log.w(TAG, "Can't read the Twitter account settings", te);
            }
        }).getAccountSettings();
    }
}
