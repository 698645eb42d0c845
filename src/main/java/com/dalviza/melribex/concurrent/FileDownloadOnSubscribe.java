/*
 * Streams an HTTP GET of uri into file as an Rx Observable that emits the file once and then
 * completes. subscribeDownload subscribes on the io scheduler, delivers results on the main thread
 * and ties the subscription to an activity lifecycle. call() enqueues an OkHttp request whose
 * callback copies the body to disk and posts throttled progress to progressListener through
 * callbackScheduler. Unsubscribing cancels the request and any pending progress posts.
 */
package com.dalviza.melribex.concurrent;

import android.net.Uri;

import com.dalviza.melribex.api.RetrofitApiBuilder;
import com.dalviza.melribex.http.HttpException;
import com.trello.rxlifecycle.ActivityLifecycleProvider;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.schedulers.Schedulers;

import com.dalviza.melribex.util.IO;

/**
 * OnSubscribe that downloads {@link #uri} into {@link #file}, reporting progress to
 * {@link #progressListener}.
 */
public class FileDownloadOnSubscribe implements Observable.OnSubscribe {

  public File file;
  public Uri uri;
  /**
   * Minimum gap between progress callbacks, in milliseconds.
   */
  int progressIntervalMillis = 50;
  /**
   * Receives (total, downloaded) byte counts, where total is the body's reported content length.
   */
  public Action2<Long, Long> progressListener = (total, downloaded) -> {
  };
  private Scheduler callbackScheduler = AndroidSchedulers.mainThread();

  /**
   * Set on each call(); the unsubscribe hook cancels whichever call this field holds.
   */
  Call activeCall;

  public final Subscription subscribeDownload (ActivityLifecycleProvider provider, Action1<File> onSuccess, Action1<Throwable> onError) {

    return Observable.create(this).
            compose(provider.bindToLifecycle()).
            subscribeOn(Schedulers.io()).
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(onSuccess, onError);
  }


  @Override
  public void call (Object t) {
    Subscriber<? super File> subscriber = (Subscriber<? super File>) t;

    // uri and file must be set before subscribing, because they are read here and in the response
    // callback.
    final Request req = new Request.Builder().get().url(uri.toString()).build();

    activeCall = RetrofitApiBuilder.getHttpClient().newCall(req);

    Scheduler.Worker worker = callbackScheduler.createWorker();

    // Hooks teardown into the subscriber, so a lifecycle unbind stops pending progress posts and
    // aborts the request.
    subscriber.add(new Subscription() {
      @Override
      public void unsubscribe () {
        worker.unsubscribe();
        activeCall.cancel();
      }

      @Override
      public boolean isUnsubscribed () {
        return subscriber.isUnsubscribed();
      }
    });

    activeCall.enqueue(new Callback() {
      @Override
      public void onFailure (Call call, IOException err) {
        subscriber.onError(err);
      }

      @Override
      public void onResponse (Call call, Response res) throws IOException {
        Source source = null;
        BufferedSink sink = null;
        long total;
        long downloadedBytes = 0;
        long last = System.currentTimeMillis();

        try {
          source = res.body().source();
          // A non-2xx status ends with an HttpException, and the target file is never opened.
          if (!res.isSuccessful()) {
            subscriber.onError(new HttpException("HTTP " + res.code() + " " + res.message()));
            return;
          }
          sink = Okio.buffer(Okio.sink(file));

          // OkHttp reports -1 when the length is unknown, and that value is passed to
          // progressListener unchanged.
          total = res.body().contentLength();

          while (true) {
            // Reads up to 2048 bytes straight into the sink's buffer; emitCompleteSegments then
            // writes full segments to the file, so the whole body is never held in memory.
            long bytesRead = source.read(sink.buffer(), 2048);
            sink.emitCompleteSegments();
            if (bytesRead == -1) {
              IO.closeQuietly((Closeable) sink);
              IO.closeQuietly(source);
              subscriber.onNext(file);
              subscriber.onCompleted();
              // Stops the loop after completion so no further reads happen on the closed source.
              break;
            } else if (subscriber.isUnsubscribed()) {
              // limbo.
              return;
            }

            downloadedBytes += bytesRead;
            long now = System.currentTimeMillis();

            // Throttles progress. With the 50 ms interval, reads at 0, 30 and 60 ms after the last
            // post produce one post at 60 ms, because only 60 > 50.
            if (now - last > progressIntervalMillis) {
              // Copied into finals so the posted lambda reports the counts from this moment, not
              // later values.
              final long finalBytes = downloadedBytes;
              final long finalTotal = total;
              last = now;
              worker.schedule(() -> {
                if (!subscriber.isUnsubscribed()) {
                  progressListener.call(finalTotal, finalBytes);
                }
              });
            }
          }
        } catch (IOException | OutOfMemoryError e) {
          // OutOfMemoryError is caught as well, so it reaches onError instead of propagating out
          // of the OkHttp callback.
          subscriber.onError(e);
        } finally {
          // Runs on every exit, including the early return for a failed status and the return for
          // an unsubscribed subscriber.
          IO.closeQuietly((Closeable) sink);
          IO.closeQuietly(source);
        }
      }
    });
  }
}
