/*
 * Loads the user's uploaded Facebook videos as an Rx source. On subscribe it reuses a request
 * carried by the given root album, or else builds a GET request for /me/videos/uploaded, then
 * attaches a callback and runs the request asynchronously. The callback passes the response on
 * only while the subscriber is still subscribed and the response has no error.
 */
package com.dalviza.melribex.creation.loaders;

import android.os.Bundle;

import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.creation.model.album.FacebookVideosRootAlbum;
import com.dalviza.melribex.util.Bundles;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import rx.Observable;
import rx.Subscriber;

public class FacebookVideosOnSubscribe implements Observable.OnSubscribe<GraphResponse> {
    private final FacebookApi facebookApi;

    private final FacebookVideosRootAlbum rootAlbum;

    public FacebookVideosOnSubscribe(FacebookVideosRootAlbum rootAlbum) {
        facebookApi = new FacebookApi();
        this.rootAlbum = rootAlbum;
    }

    @Override
    public void call(Subscriber<? super GraphResponse> sub) {
        GraphRequest request = null;
        // A request carried by the root album is reused as is, with its own parameters; a null
        // album or a null request falls back to the default request with its field list and a
        // limit of 100.
        if (rootAlbum != null && rootAlbum.graphRequest != null) {
            request = rootAlbum.graphRequest;
        }
        else {
            Bundle parameters = new Bundles.Factory()
                .apply(bundle -> bundle.putString("fields", "description,source,picture,created_time,length"))
                .apply(bundle -> bundle.putString("limit", "100"))
                .bundle;
            request = new GraphRequest(FacebookApi.currentAccessToken().orElse(null), "/me/videos/uploaded", parameters, HttpMethod.GET);
        }
        request.setCallback(response -> {
            if (!sub.isUnsubscribed() && response.getError() == null) sub.onNext(response);
        });
        GraphRequest.executeBatchAsync(request);
    }
}
