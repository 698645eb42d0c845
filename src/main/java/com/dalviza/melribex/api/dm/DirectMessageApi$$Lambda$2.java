/*
 * Emits a shareable link for a room. On subscribe it asks the Branch library to generate a short
 * URL for the captured object and link properties, using the api's context, and emits that URL
 * when the callback arrives. If Branch reports an error, the room's own share deep link is emitted
 * instead, so the subscriber gets a link in both cases.
 */
package com.dalviza.melribex.api.dm;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import rx.Observable;
import rx.Subscriber;

public final class DirectMessageApi$$Lambda$2 implements Observable.OnSubscribe {
    private final DirectMessageApi arg$1;
    private final BranchUniversalObject arg$2;
    private final LinkProperties arg$3;
    private final ChatRoom arg$4;

    private DirectMessageApi$$Lambda$2(DirectMessageApi directMessageApi, BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, ChatRoom chatRoom) {
        this.arg$1 = directMessageApi;
        this.arg$2 = branchUniversalObject;
        this.arg$3 = linkProperties;
        this.arg$4 = chatRoom;
    }

    public static Observable.OnSubscribe create(DirectMessageApi directMessageApi, BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, ChatRoom chatRoom) {
        return new DirectMessageApi$$Lambda$2(directMessageApi, branchUniversalObject, linkProperties, chatRoom);
    }

    @Override
    public final void call(Object obj) {
        Subscriber subscriber = (Subscriber) obj;
        final ChatRoom chatRoom = this.arg$4;
        // A listener is built for each subscription and holds that subscriber, so each subscriber
        // receives its own onNext.
        Branch.BranchLinkCreateListener listener = new Branch.BranchLinkCreateListener() {
            @Override
            public final void onLinkCreate(String url, BranchError branchError) {
                if (branchError == null) {
                    subscriber.onNext(url);
                } else {
                    subscriber.onNext(chatRoom.getShareDeeplinkUri());
                }
            }
        };
        this.arg$2.generateShortUrl(this.arg$1.context, this.arg$3, listener);
    }
}
