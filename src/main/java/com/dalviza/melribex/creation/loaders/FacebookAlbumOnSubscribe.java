/*
 * Fetches a page of a Facebook album's photos from the Graph API when an Rx subscriber subscribes.
 * call either reuses the request stored on the album or builds a first-page request, then runs it
 * asynchronously and passes the raw response to the subscriber.
 */
package com.dalviza.melribex.creation.loaders;

import android.os.Bundle;

import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.creation.model.album.FacebookAlbum;
import com.dalviza.melribex.util.Bundles;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

import rx.Observable;
import rx.Subscriber;

public class FacebookAlbumOnSubscribe implements Observable.OnSubscribe {
    private final FacebookAlbum album;
    private final FacebookApi api = new FacebookApi();

    public FacebookAlbumOnSubscribe(FacebookAlbum album) {
        this.album = album;
    }

    @Override
    public void call(Object o) {
        Subscriber subscriber = (Subscriber) o;
        GraphRequest request = null;
        // A request already stored on the album is reused as is; only when none is stored is a new
        // first-page request built.
        if (this.album.graphRequest != null) {
            request = this.album.graphRequest;
        } else {
            AccessToken accessToken = FacebookApi.currentAccessToken().get();
            Bundle parameters = new Bundles.Factory()
                    .apply(bundle -> bundle.putString("fields", "id,icon,name,images,backdated_time,created_time,width,height,tags"))
                    .apply(bundle -> bundle.putInt("limit", 1000)).bundle;
            FacebookAlbum facebookAlbum = this.album;
            // The album name is used as the Graph path, giving <name>/photos with up to 1000
            // results and the listed fields.
            request = new GraphRequest(accessToken, facebookAlbum.getName() + "/photos", parameters, HttpMethod.GET);
        }
        request.setCallback(response -> {
            // Responses with an error, or that arrive after unsubscription, are dropped without
            // any call on the subscriber.
            if (!subscriber.isUnsubscribed() && response.getError() == null) {
                subscriber.onNext(response);
            }
        });
        GraphRequest.executeBatchAsync(request);
    }
}
