/*
 * Exposes a PagerAdapter's data-set changes as an Observable that emits the adapter itself. Each
 * subscription registers its own DataSetObserver and emits the adapter once right away. It emits
 * again on every onChanged, and unregisters that observer when the subscription ends.
 */
package com.dalviza.melribex.rx;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;

import com.jakewharton.rxbinding.internal.Preconditions;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class RxPagerAdapters {
  public static Observable<PagerAdapter> dataChanges(PagerAdapter adapter) {
    return Observable.create(new PagerAdapterOnSubscribe(adapter));
  }

  public static class PagerAdapterOnSubscribe implements Observable.OnSubscribe<PagerAdapter> {
    final PagerAdapter adapter;

    public PagerAdapterOnSubscribe(PagerAdapter adapter) {
      this.adapter = adapter;
    }

    @Override public void call(final Subscriber<? super PagerAdapter> subscriber) {
      // Subscribing off the main thread fails here, which keeps registration on the same thread as
      // the adapter callbacks.
      Preconditions.checkUiThread();

      final DataSetObserver observer = new DataSetObserver() {
        @Override public void onChanged() {
          if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(adapter);
          }
        }
      };
      // The same observer instance is handed to unregisterDataSetObserver on unsubscribe, so it must stay in this
      // variable.
      adapter.registerDataSetObserver(observer);

      // MainThreadSubscription runs onUnsubscribe on the main thread, so the observer is removed
      // on the thread that registered it.
      subscriber.add(new MainThreadSubscription() {
        @Override protected final void onUnsubscribe() {
          adapter.unregisterDataSetObserver(observer);
        }
      });

      // The initial emission hands subscribers the current adapter without waiting for a change.
      subscriber.onNext(adapter);
    }
  }
}
