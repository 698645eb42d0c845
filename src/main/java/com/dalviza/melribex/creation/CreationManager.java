package com.dalviza.melribex.creation;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.annimon.stream.Objects;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.music.CheapSoundFile;
import com.dalviza.melribex.api.DaoException;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMelribexDao;
import com.dalviza.melribex.api.creation.TestDoubleDecoder;
import com.dalviza.melribex.api.melribex.MelribexExoPlayerRenderCoverImageOnSubscribe;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.metrics.events.creation.MediaSelectedEvent;
import com.jakewharton.rxrelay.BehaviorRelay;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds the current creation melribex for the process. It is reached only through getInstance,
 * because the constructor is private.
 */
public class CreationManager {
    private static CreationManager instance;
    /*
    * Emits the current melribex
    * as it is loaded from the database.
    * */
    public BehaviorRelay<CreationMelribex> melribexRelay;
    CreationMelribexDao melribexDao;

    /**
     * Builds the single instance on the first call and returns the same one after that.
     */
    public static CreationManager getInstance() {
        if (instance == null) {
            instance = new CreationManager();
        }
        return instance;
    }

    private CreationManager() {
        melribexRelay = BehaviorRelay.create();
        melribexDao = new CreationMelribexDao(MelribexApplication.getInstance());
        // Picks the row flagged current whose payload is neither null nor empty. "limit 1" keeps
        // the result to one row even if several are flagged. Values are observed on the io
        // scheduler, so relay subscribers receive them on an io thread.
        melribexDao.briteDatabase.createQuery("creation_melribex",
                "select * from creation_melribex    where is_current = 1    and payload_obj is not null    and payload_obj <> ''    limit 1 ",
                new String[0])
            .mapToOne(CreationMelribexDao.melribexMapper)
            .observeOn(Schedulers.io())
            .subscribe(melribexRelay);
    }

    /**
     * Creates the creation Melribex
     * @return Melribex never null.
     * @throws DaoException unable to save to DAO.
     */
    @NonNull
    public final CreationMelribex createMelribex() {
        // The metrics event is sent before the save, so it fires even when creation then throws.
        MediaSelectedEvent.createInstance();
        final CreationMelribex melribex = new CreationMelribex();
        if (saveMelribex(melribex)) {
            return melribex;
        } else {
            throw new DaoException("CreationMelribex couldn't be created");
        }
    }

    public final boolean saveMelribex(@NonNull final CreationMelribex melribex) {
        // The current flag is set before saving, so the saved row matches the relay's is_current =
        // 1 query.
        melribex.setCurrentMelribex(true);
        return melribexDao.saveMelribex(melribex);
    }

    /**
     *
     * @return true if exactly one melribex was deleted.
     */
    public final boolean deleteMelribex(final String melribexId) {
        Objects.requireNonNull(melribexId, "melribexId is required");
        // Returns false both when no row matched and when more than one row was deleted.
        return melribexDao.briteDatabase.delete("creation_melribex", "melribex_id=?", melribexId) == 1;
    }

    /*
    * Loads the melribex's audio into a CheapSoundFile.
    * Completes without emitting if the melribex has no audio.
    * Emits an IOException as an error if the audio can't be read.
    * */
    public static Observable<Pair<AudioInfo, CheapSoundFile>> loadAudio(final CreationMelribex melribex) {
        return Observable.create(new Observable.OnSubscribe<Pair<AudioInfo, CheapSoundFile>>() {
            @Override
            public void call(final Subscriber<? super Pair<AudioInfo, CheapSoundFile>> subscriber) {
                // A null melribex, or one without audio, skips loading and completes without
                // emitting.
                if (melribex != null && melribex.hasAudio()) {
                    final String filePath = melribex.getAudioInfo().getFile().getAbsolutePath();
                    try {
                        final CheapSoundFile cheapSoundFile = CheapSoundFile.fromPath(filePath);
                        subscriber.onNext(Pair.create(melribex.getAudioInfo(), cheapSoundFile));
                        subscriber.onCompleted();
                        return;
                    } catch (IOException e) {
                        subscriber.onError(e);
                        return;
                    }
                }
                subscriber.onCompleted();
            }
        });
    }

    public static Observable<Pair<Bitmap, File>> renderCoverImage(@NonNull final CreationMelribex melribex) {
        Objects.requireNonNull(melribex, "melribex required");
        // The render is subscribed on the main thread whatever thread the caller subscribes from.
        return Observable.create(new MelribexExoPlayerRenderCoverImageOnSubscribe(melribex))
            .subscribeOn(AndroidSchedulers.mainThread());
    }
    /**
     * Tests on the computation scheduler
     * whether a file can be decoded.
     *
     * @return Observable emitting the result of the test.
     */
    public static Observable<Boolean> isDecodable(@NonNull final File sourceFile) {
        Objects.requireNonNull(sourceFile, "sourceFile required");
        // fromCallable defers the decode test until subscription, and that test then runs on the
        // computation scheduler.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestDoubleDecoder.canDecodeVideo(sourceFile);
            }
        }).subscribeOn(Schedulers.computation());
    }
}
