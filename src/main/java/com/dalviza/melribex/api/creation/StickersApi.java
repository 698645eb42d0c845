/*
 * Loads the sticker list, serving a locally cached copy first and then the server's list. The
 * cache is a serialized list in one file shared by all instances; it is read before the request
 * and rewritten with each fetched list. When the server list differs from the cache, stickers that
 * disappeared have their files deleted and the first three new ones are prefetched. The fetched
 * list is then passed to the caller's subscriber.
 */
package com.dalviza.melribex.api.creation;

import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$7;
import com.dalviza.melribex.api.ApiServices;
import com.dalviza.melribex.creation.camera.StickersCache;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Lists;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Storage;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class StickersApi extends AbstractApi {

    public final StickersService service = ApiServices.getService(StickersService.class);
    static final File cacheFile = new File(Storage.getCacheDir(), "face_stickers.cache");

    /**
     * Sorts in place by ascending position and skips null lists.
     */
    static void sortByPosition(List<Sticker> stickers) {
        if (stickers != null) Collections.sort(stickers, positionComparator);
    }

    private static final Comparator<Sticker> positionComparator = new Comparator<Sticker>() {
        @Override
        public int compare(Sticker o1, Sticker o2) {
            // Integer.compareTo avoids the overflow that subtracting two positions could cause.
            return Integer.valueOf(o1.getPosition()).compareTo(o2.getPosition());
        }
    };

    /**
     * Each subscription runs a fresh load, reading the cache again and issuing a new request.
     */
    public Observable.OnSubscribe<List<Sticker>> stickersOnSubscribe() {
        return new Observable.OnSubscribe<List<Sticker>>() {
            @Override
            public void call(Subscriber<? super List<Sticker>> subscriber) {
                loadStickers(subscriber);
            }
        };
    }

    // Emits the cached stickers first, then the list fetched from the server
    @SuppressWarnings("unchecked")
    void loadStickers(final Subscriber subscriber) {
        // The cache is read synchronously on the subscribing thread, before the request is made.
        // An empty or missing cache skips this early emission.
        final List<Sticker> cachedStickers = (List<Sticker>) IO.readObject(cacheFile);
        if (subscriber != null && !subscriber.isUnsubscribed() && Lambdas.isNotEmpty(cachedStickers)) {
            subscriber.onNext(cachedStickers);
        }
        // The request runs on the io scheduler. When it responds, the cached list is emitted again
        // ahead of the processed server list.
        service.getStickers("EFFECT_SDK", 1).subscribeOn(Schedulers.io()).doOnNext(new Action1<Object>() {
            @Override
            public void call(Object ignored) {
                if (Lambdas.isNotEmpty(cachedStickers) && subscriber != null && !subscriber.isUnsubscribed()) {
                    subscriber.onNext(cachedStickers);
                }
            }
        }).compose(AbstractApi$$Lambda$10.lambdaFactory$()).map(AbstractApi$$Lambda$7.create(Sticker.class, "stickers")).doOnNext(new Action1<List<Sticker>>() {
            @Override
            public void call(List<Sticker> stickers) {
                IO.writeObject(cacheFile, stickers);
            }
        }).zipWith(Observable.just(cachedStickers), new Func2<List<Sticker>, List<Sticker>, List<Sticker>>() {
            @Override
            public List<Sticker> call(List<Sticker> fetched, List<Sticker> cached) {
                sortByPosition(fetched);
                sortByPosition(cached);
                // Nothing is cleaned up or prefetched when the fetch is empty or has the same
                // contents as the cache. The fetched list is returned either way.
                if (Lambdas.isNotEmpty(fetched) && !Lists.equalContents(fetched, cached)) {
                    // The clicked-sticker flag is cleared when the new list shares any sticker
                    // with the old one.
                    if (Lists.containsAny(fetched, cached)) {
                        Prefs.setClickedFaceSticker(false);
                    }
                    if (Lambdas.isNotEmpty(cached)) {
                        for (Sticker removedSticker : Lists.subtract(cached, fetched)) {
                            StickersCache.getInstance().deleteStickerFiles(removedSticker);
                        }
                    }
                    // Prefetch the first three stickers
                    for (int i = 0; i < 3 && i < fetched.size(); i++) {
                        StickersCache.getInstance().observeSticker(fetched.get(i)).observeOn(Schedulers.io()).subscribe(OnlyNextObserver.noop());
                    }
                }
                return fetched;
            }
        }).subscribe(OnlyNextObserver.create(new Action1<List<Sticker>>() {
            @Override
            public void call(List<Sticker> stickers) {
                if (subscriber != null && !subscriber.isUnsubscribed()) {
                    subscriber.onNext(stickers);
                }
            }
        }));
    }
}
