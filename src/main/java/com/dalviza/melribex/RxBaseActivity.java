/*
 * Mirrors the activity's lifecycle callbacks and results into RxJava subjects, so subclasses can
 * end their streams at a chosen lifecycle event and observe results as a stream. Each lifecycle
 * event is published after the framework call on the way up, and before it on the way down.
 * Runtime permission requests go through PermissionChecker. A checker for which the permission
 * helper returns false waits in a map keyed by request code until onRequestPermissionsResult
 * removes it, and its callback runs only if every permission was granted. The class also supplies
 * an error-logging transformer and a post-login hook.
 */
package com.dalviza.melribex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.annimon.stream.Stream;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.rx.ActivityResult;
import com.dalviza.melribex.rx.ActivityResultLifecycleProvider;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.Ints;
import com.dalviza.melribex.util.PermissionHelper;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

/**
 * Base activity that publishes its lifecycle events and activity results to
 * RxJava subjects and keeps track of pending runtime permission checks.
 */
public abstract class RxBaseActivity extends BaseActivity implements ActivityResultLifecycleProvider, ActivityLifecycleProvider {
    /**
     * A BehaviorSubject, so a stream bound after, say, onResume still sees RESUME first, and
     * RxLifecycle can work out when that stream should end.
     */
    public final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    /**
     * Also a BehaviorSubject: a new subscriber to activityResults() first receives the most recent
     * result, even one delivered before it subscribed.
     */
    public final BehaviorSubject<ActivityResult> activityResultSubject = BehaviorSubject.create();

    @Override
    public final Observable<ActivityResult> activityResults() {
        return activityResultSubject.asObservable();
    }

    /**
     * Created in onCreate and read by PermissionChecker.checkAndRequest, so checks must not start
     * before onCreate has run.
     */
    public PermissionHelper permissionHelper;

    /**
     * Pending permission checks, keyed by request code.
     */
    private final SparseArray<PermissionChecker> permissionCheckers = new SparseArray<>();


    @Override
    public Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // RxLifecycle ends the stream at the event opposite the latest one seen. For example, a
        // stream bound after START ends at STOP, and one bound after RESUME ends at PAUSE.
        return RxLifecycle.bindActivity(lifecycleSubject);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(final ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published after super.onCreate, so subclass code that follows its own super call already
        // sees CREATE.
        lifecycleSubject.onNext(ActivityEvent.CREATE);

        permissionHelper = new PermissionHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is published, including ones a subclass also handles itself.
        activityResultSubject.onNext(new ActivityResult(requestCode, resultCode, data));
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Down-going events are published before the framework call, so bound streams stop before
        // the activity tears down.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }

    /**
     * Returns an {@link Observable.Transformer} that observes on the main thread
     * and hands errors to {@link RxErrors} under this activity's "FG/" tag,
     * falling back to a fallback observable.
     */
    public final <T> Observable.Transformer<T, T> errorLoggingTransformer() {
        // Observable.never() emits nothing and never completes. The tag is the subclass name, for
        // example "FG/TopSongActivity".
        final Observable<T> errorFallback = Observable.never();
        return o -> o.observeOn(AndroidSchedulers.mainThread())
                     .onErrorResumeNext(RxErrors.errorFallback(this, String.valueOf("FG/" + this.getClass().getSimpleName()), errorFallback));
    }

    /**
     * Runs after a login made from this screen: any loading dialog goes away and the options menu
     * is rebuilt for the logged-in user.
     */
    public void onLoggedIn() {
        hideLoadingDialog();
        invalidateOptionsMenu();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Tracked for every permission result, including request codes with no waiting checker.
        MetricsGlobals.trackPermissions();
        final PermissionChecker checker = permissionCheckers.get(requestCode);
        if (checker == null) return;

        // Removed before the grant check, so a checker fires at most once and a denial drops it.
        // Another checkAndRequest call is needed to try again.
        permissionCheckers.remove(checker.requestCode);
        // An empty grant array counts as not granted; Android delivers an empty array when the
        // request is interrupted.
        if (grantResults.length > 0 &&
            Stream.of(Ints.toIntegerList(grantResults))
                    .allMatch(grant -> grant == PackageManager.PERMISSION_GRANTED)) {
            checker.callback.call();
        }
    }

    /**
     * Class that assign a request code to needed permissions for a condition to proceed.
     */
    public class PermissionChecker {
        private final int requestCode;
        private final Action0 callback;
        private final String[] permissions;

        public PermissionChecker(final int requestCode, @NonNull final Action0 callback, @NonNull final String... permissions) {
            this.requestCode = requestCode;
            this.callback = callback;
            this.permissions = permissions;
        }

        public final void checkAndRequest() {
            // When the helper returns false, the checker waits in the map, and put replaces any
            // pending checker with the same request code, so only the later callback can run.
            // Otherwise the callback runs synchronously here.
            if (!permissionHelper.checkOrRequest(requestCode, permissions)) {
                permissionCheckers.put(requestCode, this);
            } else {
                this.callback.call();
            }
        }
    }
}
