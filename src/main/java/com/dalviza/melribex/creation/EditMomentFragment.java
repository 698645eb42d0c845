/*
 * Shows one moment of the current melribex, picked by an index passed in the arguments, and offers
 * cut, fit/fill, audio and delete actions on it. newInstance stores the index, onResume copies it
 * into position, and onMelribexReady uses it to size the poster, set the fit/fill icon and show
 * video controls only for video media. Each button's clicks are throttled, mapped to the current
 * position and passed through the creation activity's auto-save transformers, which yield a
 * (moment, melribex) pair. Deletion is handed to the host activity captured in onAttach.
 */
package com.dalviza.melribex.creation;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.metrics.events.creation.EditAppliedEvent;
import com.dalviza.melribex.util.Crops;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.view.PosterAssetView;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Edits one moment of the current melribex, chosen by position. The host activity must implement
 * OnDeleteMomentClicked.
 */
public class EditMomentFragment extends AbstractCreationFragment {

    /**
     * Set by ButterKnife.bind in onCreateView and cleared by the binder's unbind, so it is null
     * outside that span.
     */
    @Bind(R.id.editMoment)
    PosterAssetView posterView;
    @Bind(R.id.edit_moment_container)
    View editMomentContainer;

    @Bind(R.id.creation_edit_moment_video_duration)
    TextView videoDurationText;
    @Bind(R.id.creation_edit_moment_video_icon)
    ImageView videoIconView;
    @Bind(R.id.creation_edit_moment_sound_toggle)
    ImageView audioToggleView;
    @Bind(R.id.creation_edit_moment_fit_fill)
    ImageView fitFillView;
    @Bind(R.id.creation_edit_moment_cut)
    ImageView cutView;

    /**
     * Taken from the host activity in onAttach, and checked for null by the delete handler before
     * use.
     */
    OnDeleteMomentClicked deleteListener;
    private final PublishRelay<Integer> positionRelay = PublishRelay.create();

    /**
     * Keeps the index in the arguments bundle rather than a field, and onResume reads it back into
     * position.
     */
    public static EditMomentFragment newInstance(int position) {
        EditMomentFragment fragment = new EditMomentFragment();

        Bundle args = new Bundle();
        args.putInt("Position", position);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stays -1 until onResume, so onMelribexReady does nothing if it runs earlier.
     */
    public int position = -1;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_creation_edit_moment, container, false);

        // Must run before the click streams below, which read cutView, fitFillView and
        // audioToggleView. In each stream, throttleFirst lets the first tap through and drops
        // further taps for 250 ms (100 ms for audio). bindUntilEvent(DESTROY_VIEW) ends the
        // subscription with the view, so a re-created view does not stack handlers, and position
        // is read at click time.
        ButterKnife.bind(this, view);

        // Handle cut
        RxView.clicks(cutView)
        .throttleFirst(250, TimeUnit.MILLISECONDS)
        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        .map(o -> position)
        .compose(AbstractCreationActivity.autoSaveOnRelayed(getCreationActivity()))
        .compose(AbstractCreationActivity.autoSavePositionTakenRelay(getCreationActivity()))
        .subscribe(touchPair -> {
            EditAppliedEvent.getInstance().videoEditor++;

            // touchPair.first is the moment and touchPair.second the melribex, as yielded by the
            // auto-save transformers.
            CreationMoment moment = touchPair.first;

            // Hands the moment's media, working URI, mix flag and speed rate to the clip picker
            // along with position.
            ClipPickerActivity.start(getActivity(),
                    moment.getMediaItem(),
                    null,
                    true,
                    position,
                    moment.getWorkingUri(),
                    moment.getMixAudio(),
                    moment.getSpeedRate()
            );
        });

        // Handle fit/fill
        RxView.clicks(fitFillView)
        .throttleFirst(250, TimeUnit.MILLISECONDS)
        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        .map(o -> position)
        .compose(AbstractCreationActivity.autoSaveOnRelayed(getCreationActivity()))
        .compose(AbstractCreationActivity.autoSavePositionTakenRelay(getCreationActivity()))
        .doOnNext(touchPair -> {
            // The state change runs in doOnNext before observeOn, so only the icon and poster
            // refresh below are moved to the main thread.
            EditAppliedEvent.getInstance().fitFill++;

            CreationMoment moment = touchPair.first;
            CreationMelribex melribex = touchPair.second;

            RectF cropRect;
            // Toggles the display style. Style 1 (fill) becomes 0 with a FIT crop; any other value
            // becomes 1 with a FILL crop. The crop is recomputed for the melribex's dimension.
            if (moment.getDisplayStyle() == 1) {
                moment.setDisplayStyle(0);
                cropRect = Crops.computeCrop(Crops.CropTypes.FIT, moment, melribex.getDimension());
            } else {
                moment.setDisplayStyle(1);
                cropRect = Crops.computeCrop(Crops.CropTypes.FILL, moment, melribex.getDimension());
            }

            // Replaces the moment's crop rect in place with the one computed for its new style.
            moment.setCropRect(cropRect);
        })
        .observeOn(AndroidSchedulers.mainThread()) // UI updates below run on the main thread
        .subscribe(touchPair -> {
            // For example, a fill moment (1) has just become 0, so updateFitIcon now shows the
            // fill icon as the next choice.
            updateFitIcon(touchPair.first.getDisplayStyle()); // Reflect the potentially changed fit/fill state
            posterView.setPosterFromCreationMoment(touchPair.first, touchPair.second.getDimension());
        });

        // Handle audio toggle
        RxView.clicks(audioToggleView)
        .throttleFirst(100, TimeUnit.MILLISECONDS)
        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        .map(o -> position)
        .compose(AbstractCreationActivity.autoSaveOnRelayed(getCreationActivity()))
        .compose(AbstractCreationActivity.autoSavePositionTakenRelay(getCreationActivity()))
        .subscribe(touchPair -> {
            EditAppliedEvent.getInstance().muteUnmute++;

            CreationMoment moment = touchPair.first;
            CreationMelribex melribex = touchPair.second;

            // Flips the flag and saves the whole melribex straight away.
            moment.setMixAudio(!moment.getMixAudio());
            // Writes the whole melribex as current, so the flipped mix flag is saved along with
            // it.
            CreationApi.getInstance().saveAsCurrent(melribex);
        });

        // Handle delete
        RxView.clicks(view.findViewById(R.id.creation_edit_moment_delete))
        .throttleFirst(250, TimeUnit.MILLISECONDS)
        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        .map(o -> position)
        .compose(AbstractCreationActivity.autoSaveOnRelayed(getCreationActivity()))
        .compose(AbstractCreationActivity.autoSavePositionTakenRelay(getCreationActivity()))
        .subscribe(touchPair -> {
            // The listener receives this fragment's position, not the moment from the pair,
            // together with the melribex.
            if (deleteListener != null) {
                deleteListener.onMomentDeleted(new Pair<>(position, touchPair.second));
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads back the index stored by newInstance, and position stays -1 until this runs.
        position = getArguments().getInt("Position");
    }

    @Override
    public final void onMelribexReady(@NonNull CreationMelribex melribex) {
        // Guards both the -1 default and an index past the end; for example, position 3 with a
        // moment count of 3 returns without touching any view.
        if (position < 0 || position >= melribex.getMomentCount()) {
            return;
        }

        Dimension dimension = melribex.getDimension();

        CreationMoment moment = melribex.getMoment(position);
        MediaItem media = moment.getMediaItem();


        updateFitIcon(moment.getDisplayStyle());

        // Landscape fills the width, portrait fills the height and any other dimension fills both,
        // while the wrapped side follows the poster's content.
        if (dimension == Dimension.LANDSCAPE) {
            posterView.setLayoutParams(LayoutParamsBuilder.forParams(posterView.getLayoutParams())
                            .width(ViewGroup.LayoutParams.MATCH_PARENT)
                            .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .params
            );
        } else if (dimension == Dimension.PORTRAIT) {
            posterView.setLayoutParams(LayoutParamsBuilder.forParams(posterView.getLayoutParams())
                    .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .height(ViewGroup.LayoutParams.MATCH_PARENT)
                    .params
            );
        } else {
            posterView.setLayoutParams(LayoutParamsBuilder.forParams(posterView.getLayoutParams())
                            .width(ViewGroup.LayoutParams.MATCH_PARENT)
                            .height(ViewGroup.LayoutParams.MATCH_PARENT)
                            .params
            );
        }

        posterView.setPosterFromCreationMoment(moment, dimension);

        // Once layout has run the poster's size is known, so the container can be resized to match
        // it.
        posterView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removing itself first makes the listener act only on the first pre-draw after it
                // is added, even though each onMelribexReady call adds a new one.
                posterView.getViewTreeObserver().removeOnPreDrawListener(this);

                // A zero width or height means the poster has not been laid out yet, and copying
                // that size would collapse the container.
                if ((posterView.getHeight() > 0) && (posterView.getWidth() > 0)) {
                    editMomentContainer.getLayoutParams().height = posterView.getHeight();
                    editMomentContainer.getLayoutParams().width = posterView.getWidth();
                    editMomentContainer.requestLayout();
                }

                return true;
            }
        });

        // Video moments show the cut, icon, audio and duration controls, and other media hide all
        // four with GONE so they take no space.
        if (media.isVideo()) {
            cutView.setVisibility(View.VISIBLE);
            videoIconView.setVisibility(View.VISIBLE);
            audioToggleView.setVisibility(View.VISIBLE);
            videoDurationText.setVisibility(View.VISIBLE);
            videoDurationText.setText(DisplayHelper.formatDuration(media.getClips().size()));

            audioToggleView.setImageResource(moment.getMixAudio() ? R.drawable.fg_icon_edit_sound_on
                    : R.drawable.fg_icon_edit_sound_off);

        } else {
            cutView.setVisibility(View.GONE);
            videoIconView.setVisibility(View.GONE);
            audioToggleView.setVisibility(View.GONE);
            videoDurationText.setVisibility(View.GONE);
        }
    }

    /**
     * Update 'Fit'/'Fill' icon according to displayStyle parameter
     *
     * @param displayStyle 0 for fit, 1 for fill
     */
    final void updateFitIcon(int displayStyle) {
        fitFillView.setVisibility(View.VISIBLE);

        // The icon shows the other style: style 0 (fit) gets the fill icon, and any other value
        // gets the fit icon.
        if (displayStyle == 0) {
            fitFillView.setImageDrawable(getResources().getDrawable(R.drawable.fg_icon_edit_fill));
        } else {
            fitFillView.setImageDrawable(getResources().getDrawable(R.drawable.fg_icon_edit_fit));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // The cast is checked before super.onAttach, so a host that does not implement
            // OnDeleteMomentClicked fails with a ClassCastException at attach time.
            this.deleteListener = (OnDeleteMomentClicked) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }

        super.onAttach(activity);
    }

    /**
     * Implemented by the host activity, it receives the moment's position paired with the melribex
     * it belongs to.
     */
    public interface OnDeleteMomentClicked {

        public void onMomentDeleted(Pair<Integer, CreationMelribex> posMelribex);
    }
}
