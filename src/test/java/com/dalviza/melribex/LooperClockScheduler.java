package com.dalviza.melribex;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * Background work for the screens under test: work due now runs on the calling thread (as with
 * TestBackend), work due later (debounce, throttle, timers) waits on the main looper's clock, so a
 * test moves it on with {@code ShadowLooper.idleMainLooper(ms, ...)} as time passes on a device.
 */
public final class LooperClockScheduler extends Scheduler {

    /** Makes io, computation and new-thread work run this way for the rest of the test. */
    public static void install() {
        final Scheduler scheduler = new LooperClockScheduler();
        TestBackend.runBackgroundWorkOn(scheduler, scheduler, scheduler);
    }

    /** The same, but io work runs on the given scheduler (e.g. a real thread, for code that blocks on the main looper). */
    public static void install(final Scheduler io) {
        final Scheduler scheduler = new LooperClockScheduler();
        TestBackend.runBackgroundWorkOn(io, scheduler, scheduler);
    }

    /** The same, but computation work (e.g. a render) runs on the given scheduler, a thread of its own as on a device. */
    public static void installWithComputationOn(final Scheduler computation) {
        final Scheduler scheduler = new LooperClockScheduler();
        TestBackend.runBackgroundWorkOn(scheduler, computation, scheduler);
    }

    @Override
    public Worker createWorker() {
        return new LooperWorker();
    }

    @Override
    public long now() {
        return SystemClock.uptimeMillis();
    }

    private static final class LooperWorker extends Worker {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final CompositeSubscription tasks = new CompositeSubscription();

        @Override
        public Subscription schedule(Action0 action) {
            return schedule(action, 0, TimeUnit.MILLISECONDS);
        }

        @Override
        public Subscription schedule(final Action0 action, long delayTime, TimeUnit unit) {
            if (tasks.isUnsubscribed()) {
                return Subscriptions.unsubscribed();
            }
            final long delayMs = unit.toMillis(delayTime);
            if (delayMs <= 0) {
                action.call();
                return Subscriptions.empty();
            }
            final Runnable run = () -> {
                if (!tasks.isUnsubscribed()) {
                    action.call();
                }
            };
            handler.postDelayed(run, delayMs);
            final Subscription task = Subscriptions.create(() -> handler.removeCallbacks(run));
            tasks.add(task);
            return task;
        }

        @Override
        public long now() {
            return SystemClock.uptimeMillis();
        }

        @Override
        public void unsubscribe() {
            tasks.unsubscribe();
        }

        @Override
        public boolean isUnsubscribed() {
            return tasks.isUnsubscribed();
        }
    }
}
