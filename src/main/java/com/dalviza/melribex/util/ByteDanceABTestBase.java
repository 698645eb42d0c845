package com.dalviza.melribex.util;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.melribex.ByteDanceABContent;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.rx.Lambdas;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.JsonNode;

import com.dalviza.melribex.api.ApiResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Gets and persists AB test content from the server.
 */
public abstract class ByteDanceABTestBase {

    /**
     * Created once per instance from the application context, so it stays valid after any screen
     * that triggered a refresh is gone.
     */
    MelribexApi            api = new MelribexApi(MelribexApplication.getAppContext());
    ByteDanceABContent      content;
    /**
     * Epoch milliseconds of the last fetch attempt. It is 0 until the first refresh, so the first
     * call always passes the 10 second check. It is set before the request, so a failed fetch also
     * starts the 10 second wait.
     */
    volatile long           lastFetchTime;

    ByteDanceABTestBase() {}

    /**
     * Asks the api for new AB test content, at most once every 10 seconds.
     * Content saved in Prefs is loaded first when none is held in memory.
     * New content is saved to Prefs and kept in memory; errors go to Crashlytics.
     */
    public final void refresh() {
        final ByteDanceABTestBase  vm = this;
        // The current content is emitted only as a trigger; its value is not used further down the
        // chain.
        Observable.just(content)
                     .filter(_content -> System.currentTimeMillis() - lastFetchTime > 10000)
                     .doOnNext(_content -> lastFetchTime = System.currentTimeMillis())
                     .observeOn(Schedulers.io())
                     .doOnNext(_content -> {
                         // restore AB test content from Prefs on first run
                         if (content == null) {
                             // If reading Prefs fails, the error is logged and content stays null;
                             // the server fetch still goes ahead.
                             try {
                                 content = Prefs.getByteDanceAbContent();
                             } catch (Exception e) {
                                 Log.e("ByteDanceABTestBase", e.toString());
                             }
                         }
                     })
                     .concatMap(_content -> api.melribexService.getByteDanceABTest()
                                                       .subscribeOn(Schedulers.io())
                                                       .compose((Observable.Transformer<ApiResponse, ApiResponse>) AbstractApi$$Lambda$10.lambdaFactory$()))
                     .doOnNext(response -> Prefs.setByteDanceAbTestParticipation(response.getData(String.class, "versionName")))
                     .map(response -> response.getData(ByteDanceABContent.class, "parameters"))
                     .doOnNext(_content -> Prefs.setByteDanceAbContent(_content))
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(_content -> vm.content = _content, Crashlytics::logException);
    }

    /**
     * Empty when no content is held yet or its client node is null.
     */
    final Optional<JsonNode> getClientConfig() {
        return Optional.ofNullable(content)
                       .map(ByteDanceABContent::getClient)
                       .filter(Lambdas::isNotNull);
    }

}
