package com.dalviza.melribex.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxDialogFragment;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class FeaturedStepsDialogFragment extends RxDialogFragment {

    /** Fires when the confirmation view is clicked */
    PublishRelay<Void> confirmRelay = PublishRelay.create();

    /**
     * Takes no arguments and sets no fragment arguments.
     */
    public static FeaturedStepsDialogFragment create() {
        return new FeaturedStepsDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MelribexDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        final View view = inflater.inflate(R.layout.dialog_fragment_feature_steps, container, false);

        // Dismiss and notify once the confirmation view is clicked
        final View confirmationView = view.findViewById(R.id.feature_steps_confirmation);
        // The subscription is bound until DESTROY, so it outlives view changes that happen before
        // the fragment is destroyed.
        RxView.clicks(confirmationView)
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY)) // stay until we're destroyed
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Void) -> {
                    dismiss();
                    // The relay's type is Void, which has no instances, so null is the only value
                    // it can carry. Subscribers receive it after dismiss() has run.
                    confirmRelay.call(null);
                });

        setCancelable(false);

        return view;
    }
}
