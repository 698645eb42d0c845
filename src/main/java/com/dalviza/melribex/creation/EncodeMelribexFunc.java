/*
 * Builds, for each CreationMelribex passed to call, a cold Observable chain that runs the encoder,
 * then cover rendering, then the finishing step, and emits each saved CreationMelribex. Encoder
 * events of type 0 feed their progress to the caller's action, and only type 1 events, whose file
 * is the encoded video, move on. Each type 1 event triggers one cover render, and each cover is
 * paired with that video file for the finishing step, whose results are saved through the
 * manager's DAO. Metric events are sent between stages, so a stage that emits nothing leaves all
 * later events unsent.
 */
package com.dalviza.melribex.creation;

import android.graphics.Bitmap;
import android.util.Pair;

import com.annimon.stream.Objects;
import com.dalviza.melribex.api.DaoException;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.melribex.EncoderEvent;
import com.dalviza.melribex.api.melribex.MelribexExoPlayerEncodeOnSubscribe;
import com.dalviza.melribex.api.melribex.MelribexFinishOnSubscribe;
import com.dalviza.melribex.metrics.events.creation.FinishMelribexFinishedEvent;
import com.dalviza.melribex.metrics.events.creation.FinishMelribexStartedEvent;
import com.dalviza.melribex.metrics.events.creation.RenderMelribexCoverFinishedEvent;
import com.dalviza.melribex.metrics.events.creation.RenderMelribexCoverStartedEvent;
import com.dalviza.melribex.metrics.events.creation.RenderMelribexVideoFinishedEvent;

import java.io.File;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/*
 * Encodes the melribex video, renders its cover,
 * then finishes the melribex and saves it.
 */
public final class EncodeMelribexFunc implements Func1 {
    /**
     * Receives the progress value of each type 0 encoder event; it runs on scheduler because the
     * doOnNext comes after observeOn.
     */
    private final Action1 action;
    /**
     * Used only for its melribexDao, to save each melribex the finishing step emits.
     */
    private final CreationManager manager;
    /**
     * Caller-chosen thread that receives encoder events, so progress callbacks and the
     * encoder-side stages run there.
     */
    private final Scheduler scheduler;

    private EncodeMelribexFunc(CreationManager manager, Scheduler scheduler, Action1 action) {
        this.manager = manager;
        this.scheduler = scheduler;
        this.action = action;
    }

    /**
     * call expects a CreationMelribex. Progress values go to action, and encoder events are
     * observed on scheduler.
     */
    public static Func1 create(CreationManager manager, Scheduler scheduler, Action1 action) {
        return new EncodeMelribexFunc(manager, scheduler, action);
    }

    @Override // rx.functions.Func1
    public final Object call(Object obj) {
        // The cast comes before the null check: a non-CreationMelribex argument throws
        // ClassCastException, while null passes the cast and then fails requireNonNull.
        final CreationMelribex melribex = (CreationMelribex) obj;
        Objects.requireNonNull(melribex, "melribex required");
        // The encoder is subscribed on the main thread, and nothing starts until the returned
        // Observable is subscribed.
        return Observable.create(new MelribexExoPlayerEncodeOnSubscribe(melribex)).subscribeOn(AndroidSchedulers.mainThread()).observeOn(this.scheduler).doOnNext(new Action1<EncoderEvent>() {
            @Override // rx.functions.Action1
            public void call(EncoderEvent encoderEvent) {
                if (encoderEvent.type == 0) {
                    EncodeMelribexFunc.this.action.call(encoderEvent.progress);
                }
            }
        }).filter(new Func1<EncoderEvent, Boolean>() {
            @Override // rx.functions.Func1
            public Boolean call(EncoderEvent encoderEvent) {
                // Events of any type other than 1 stop here, so type 0 progress is reported above
                // but never reaches the cover stage.
                return Boolean.valueOf(encoderEvent.type == 1);
            }
        }).map(new Func1<EncoderEvent, File>() {
            @Override // rx.functions.Func1
            public File call(EncoderEvent encoderEvent) {
                return encoderEvent.file;
            }
        }).doOnNext(new Action1<File>() {
            @Override // rx.functions.Action1
            public void call(File file) {
                new RenderMelribexVideoFinishedEvent().send();
            }
        }).doOnNext(new Action1<File>() {
            @Override // rx.functions.Action1
            public void call(File file) {
                new RenderMelribexCoverStartedEvent().send();
            }
        }).flatMap(new Func1<File, Observable<Pair<File, File>>>() {
            @Override // rx.functions.Func1
            public Observable call(final File file) {
                // The cover is rendered from the melribex itself, not from the encoded file; the
                // file is only captured so it can be paired with each cover.
                Observable renderCoverImage = CreationManager.renderCoverImage(melribex);
                Observable map = renderCoverImage.map(new Func1<Pair<Bitmap, File>, Pair<File, File>>() {
                    @Override // rx.functions.Func1
                    public Pair<File, File> call(Pair<Bitmap, File> pair) {
                        // The Bitmap is dropped: the pair holds the encoded video first and the
                        // cover image file second.
                        return Pair.create(file, pair.second);
                    }
                });
                return map.doOnNext(new Action1<Pair<File, File>>() {
                    @Override // rx.functions.Action1
                    public void call(Pair<File, File> pair) {
                        new RenderMelribexCoverFinishedEvent().send();
                    }
                });
            }
        }).doOnNext(new Action1<Pair<File, File>>() {
            @Override // rx.functions.Action1
            public void call(Pair<File, File> pair) {
                new FinishMelribexStartedEvent().send();
            }
        }).flatMap(new Func1<Pair<File, File>, Observable<CreationMelribex>>() {
            @Override // rx.functions.Func1
            public Observable<CreationMelribex> call(Pair<File, File> pair) {
                final File file = (File) pair.first;
                final File file2 = (File) pair.second;
                // The finishing step gets both files in that order, and each melribex it emits is
                // saved before it goes downstream.
                Observable create = Observable.create(new MelribexFinishOnSubscribe(melribex, file, file2));
                Observable doOnNext = create.doOnNext(new Action1<CreationMelribex>() {
                    @Override // rx.functions.Action1
                    public void call(CreationMelribex creationMelribex) {
                        // A failed save throws DaoException, which Rx turns into onError. In that
                        // case FinishMelribexFinishedEvent is never sent.
                        if (!EncodeMelribexFunc.this.manager.melribexDao.save(creationMelribex)) {
                            throw new DaoException("Unable to save melribex");
                        }
                    }
                });
                // Chained after the save, so FinishMelribexFinishedEvent is sent only for a
                // melribex that was saved.
                return doOnNext.doOnNext(new Action1<CreationMelribex>() {
                    @Override // rx.functions.Action1
                    public void call(CreationMelribex creationMelribex) {
                        new FinishMelribexFinishedEvent().send();
                    }
                });
            }
        });
    }
}
