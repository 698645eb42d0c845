package com.dalviza.melribex.creation;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.fragment.RxBaseFragment;
import com.trello.rxlifecycle.FragmentEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;

/**
 * The abstract base class for all Fragments that are part of the Creation workflow.  It provides an automatically
 * updated reference to the current {@link CreationMelribex}.
 */
public abstract class AbstractCreationFragment extends RxBaseFragment {

    /**
     * Empty until the first melribex is delivered after attach. Each later delivery replaces it.
     */
    Optional<CreationMelribex> creationMelribex =
            Optional.empty();

    /**
     * Public and set when the fragment is constructed.
     */
    public CreationApi creationApi = CreationApi.getInstance();

    @Override
    public void onAttach(final Activity activity) {
        // Checked before super.onAttach so that attaching to any other activity fails at once.
        // getCreationActivity relies on this rule.
        if (!AbstractCreationActivity.class.isInstance(activity)) {
            throw new IllegalArgumentException("activity must extend AbstractCreationActivity");
        }
        super.onAttach(activity);
        // The subscription ends at DETACH, so each attach opens exactly one live subscription and
        // none outlives the attachment.
        CreationApi.getInstance()
                   .currentMelribexRelay
                   .lift(OperatorAsObservable.instance())
                   .compose(this.bindUntilEvent(FragmentEvent.DETACH))
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe(cf -> {
                       this.creationMelribex = Optional.ofNullable(cf);
                       if (this.creationMelribex.isPresent()) {
                           this.onMelribexReady(cf);
                       }
                   }, t -> {
                   });
    }

    /**
     * Callback that is called when a {@link CreationMelribex} object is ready to be used.
     * While the fragment is attached, this method is called each time a new {@link CreationMelribex}
     * is delivered.
     *
     * @param cf The {@link CreationMelribex} to use for editing state.
     */
    public void onMelribexReady(@NonNull CreationMelribex cf) {
    }

    public final AbstractCreationActivity getCreationActivity() {
        return Optional.ofNullable(this.getActivity())
                       .filter((FragmentActivity c) -> AbstractCreationActivity.class.isInstance(c))
                       .map((FragmentActivity c) -> AbstractCreationActivity.class.cast(c))
                       .orElseThrow(() -> new IllegalStateException());
    }

    /**
     * @return The current {@link CreationMelribex} being worked on during the creation workflow, or
     * an empty {@link Optional} if none is available.
     */
    @NonNull
    public Optional<CreationMelribex> getMelribex() {
        // While detached there is no activity, so this returns empty rather than calling
        // getCreationActivity.
        return this.getActivity() == null ?
                Optional.empty() :
                this.getCreationActivity().currentMelribex;
    }
}
