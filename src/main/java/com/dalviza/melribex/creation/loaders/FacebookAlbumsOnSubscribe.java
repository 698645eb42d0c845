/*
 * Fetches the albums of the current access token's user from the Facebook Graph API as an Rx
 * source. On subscribe it builds a GET request for /me/albums that asks for id, name, count and
 * cover_photo, and runs it asynchronously. Its callback passes the response on only while the
 * subscriber is still subscribed and the response carries no error.
 */
package com.dalviza.melribex.creation.loaders;

import android.os.Bundle;

import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.util.Bundles;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import rx.Observable;
import rx.Subscriber;

public class FacebookAlbumsOnSubscribe implements Observable.OnSubscribe<GraphResponse> {
    private final FacebookApi facebookApi;

    public FacebookAlbumsOnSubscribe() {
        this.facebookApi = new FacebookApi();
    }

    @Override
    public void call(Subscriber<? super GraphResponse> sub) {
        Bundle parameters = new Bundles.Factory()
                .apply(bundle -> bundle.putString("fields", "id,name,count,cover_photo"))
                .bundle;
        GraphRequest request = new GraphRequest(FacebookApi.currentAccessToken().get(), "/me/albums", parameters, HttpMethod.GET, response -> {
            if (!sub.isUnsubscribed() && response.getError() == null) sub.onNext(response);
        });
        GraphRequest.executeBatchAsync(request);
    }
}
