/*
 * Turns fragment lifecycle callbacks and activity results into Rx streams. Each callback pushes
 * its FragmentEvent into a shared BehaviorSubject. Events on the way up are emitted after the
 * super call, and events on the way down are emitted before it, so bound subscriptions end while
 * the fragment is still in its earlier state. bindToLifecycle and bindUntilEvent end subscriptions
 * from that subject. applyErrorHandling moves emissions to the main thread and replaces errors
 * with a fallback.
 */
package com.dalviza.melribex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalviza.melribex.rx.ActivityResult;
import com.dalviza.melribex.rx.ActivityResultLifecycleProvider;
import com.dalviza.melribex.rx.RxErrors;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.FragmentLifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public class RxBaseFragment extends BaseFragment implements ActivityResultLifecycleProvider, FragmentLifecycleProvider {
    // Event Management
    public final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    /**
     * Replays the most recent result, so a subscriber that attaches after onActivityResult still
     * receives it.
     */
    private final BehaviorSubject<ActivityResult> activityResultSubject = BehaviorSubject.create();

    @Override
    public final Observable<ActivityResult> activityResults() {
        return activityResultSubject.asObservable();
    }

    @Override
    public Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // RxLifecycle ends the stream at the event that matches the one current at subscription.
        // For example, subscribing after START ends it at STOP.
        return RxLifecycle.bindFragment(lifecycleSubject);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // CREATE_VIEW comes from onViewCreated rather than onCreateView, so it fires once the view
        // exists.
        this.lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityResultSubject.onNext(new ActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onResume() {
        super.onResume();
        this.lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Emitted before super so that subscriptions bound to PAUSE stop before the fragment
        // actually pauses.
        this.lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        this.lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        this.lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    // Actual methods
    public final <T> Observable.Transformer<T, T> applyErrorHandling() {
        // never() neither emits nor completes, so after an error the composed stream stays silent
        // instead of terminating.
        Observable<T> fallback = Observable.never();
        // Uses the runtime subclass name, so a subclass named HomeFragment gets the tag
        // "FG/HomeFragment".
        String tag = "FG/" + getClass().getSimpleName();
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // observeOn comes first, so errors also reach the fallback handler on the main
                // thread. getActivity() is read when the transformer is applied through compose.
                return observable
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(RxErrors.errorFallback(getActivity(), tag, fallback));
            }
        };
    }
}
