/*
 * Adapts the license download to an RxJava 1 Observable. Each subscription enqueues the Retrofit
 * call through the api's service, and the callback moves the response onto the io scheduler before
 * saving it with CreationEffectsApi.saveLicenseFile. The subscriber gets a single null onNext when
 * the file is saved, or onError on an HTTP error status, a failed save or a transport failure.
 * onCompleted is not sent on any path.
 */
package com.dalviza.melribex.api.creation;

import com.dalviza.melribex.Log;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public final class LicenseDownloadOnSubscribe implements Observable.OnSubscribe<Void> {
    private final CreationEffectsApi api;

    private LicenseDownloadOnSubscribe(CreationEffectsApi api) {
        this.api = api;
    }

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static Observable.OnSubscribe of(CreationEffectsApi api) {
        return new LicenseDownloadOnSubscribe(api);
    }

    @Override
    public void call(Subscriber<? super Void> subscriber) {
        api.service.downloadSenseTimeLicense("https://downloads.example/SENSEME.lic").enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                        // Re-emitting on Schedulers.io moves the file write off the thread that
                        // delivers the Retrofit callback.
                        Observable.just(response).subscribeOn(Schedulers.io()).subscribe(rbRsp -> {
                            Log.d("JLSTUFF", "CEA.downloadSenseTimeLicenseFile.onResponse " + Thread.currentThread().getName());
                            if (rbRsp.isSuccessful()) {
                                if (CreationEffectsApi.saveLicenseFile(rbRsp.body())) {
                                    subscriber.onNext(null);
                                } else {
                                    // Both failure branches signal a bare Throwable with no
                                    // message, so subscribers cannot tell a bad HTTP status from a
                                    // failed save.
                                    subscriber.onError(new Throwable());
                                }
                            } else {
                                subscriber.onError(new Throwable());
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network or conversion failures reach the subscriber unchanged.
                        subscriber.onError(t);
                    }
                }
        );
    }
}
