/*
 * Connects SelectMusicViewImpl's view fields and click handlers to the views found in a source
 * layout, and clears those fields again. bind looks up each id through the Finder and stores the
 * view in its field, cast to the field's type where that isn't a plain View. For clickable ids it
 * also attaches a DebouncingOnClickListener that forwards the click to a method on the target.
 * unbind nulls the same twelve fields, and bind must run before the target reads any of them.
 */
package com.dalviza.melribex.music;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;

public class SelectMusicViewImpl$$ViewBinder<T extends SelectMusicViewImpl> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup is required: findRequiredView is given a description of the field or method, and
     * that description appears in its failure report when the id is missing from source.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for each view that also gets a listener, so the stored field and the
        // listener refer to the same view.
        View view;
        view = finder.findRequiredView(source, R.id.cancel_music_tap_zone, "field 'cancelMusicView' and method 'cancelButtonClicked'");
        target.cancelMusicView = view;
        // ButterKnife's debouncing listener drops a second click that arrives before the first has
        // been released, so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancelButtonClicked();
            }
        });
        // The back tap zone shares cancelButtonClicked with the cancel zone; that method tells the
        // two cases apart only by adapter state.
        view = finder.findRequiredView(source, R.id.back_music_tap_zone, "field 'backMusicView' and method 'cancelButtonClicked'");
        target.backMusicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancelButtonClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.collapse_music, "field 'collapseMusicView' and method 'collapseButtonClicked'");
        // castView checks the found view against ImageView and reports the field name if the
        // layout supplies another type.
        target.collapseMusicView = (ImageView) finder.castView(view, R.id.collapse_music, "field 'collapseMusicView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.collapseButtonClicked();
            }
        });
        // Fields with no click handler are found and cast in a single expression.
        target.musicSearchView = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.music_search, "field 'musicSearchView'"), R.id.music_search, "field 'musicSearchView'");
        target.musicSectionsList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.music_holder, "field 'musicSectionsList'"), R.id.music_holder, "field 'musicSectionsList'");
        target.selectedMusicFloatingView = (View) finder.findRequiredView(source, R.id.selected_music_btn, "field 'selectedMusicFloatingView'");
        view = finder.findRequiredView(source, R.id.use_track_pause, "field 'pauseSelectedTrack' and method 'onFloatingBtnPauseClicked'");
        // CircularProgressBar has no import, so it resolves to this same package.
        target.pauseSelectedTrack = (CircularProgressBar) finder.castView(view, R.id.use_track_pause, "field 'pauseSelectedTrack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFloatingBtnPauseClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.use_track_resume, "field 'resumeSelectedTrack' and method 'onFloatingBtnPlayClicked'");
        target.resumeSelectedTrack = (ImageView) finder.castView(view, R.id.use_track_resume, "field 'resumeSelectedTrack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFloatingBtnPlayClicked();
            }
        });
        target.loadingProgress = (View) finder.findRequiredView(source, R.id.loading_progress, "field 'loadingProgress'");
        target.noNetworkMessageView = (View) finder.findRequiredView(source, R.id.no_network, "field 'noNetworkMessageView'");
        target.noYourMusicAvailableView = (View) finder.findRequiredView(source, R.id.no_your_music_available, "field 'noYourMusicAvailableView'");
        target.noSearchResultsAvailableView = (View) finder.findRequiredView(source, R.id.no_search_results_available, "field 'noSearchResultsAvailableView'");
        // This id gets only a click listener; no field stores it, so unbind has nothing to clear
        // for it.
        view = finder.findRequiredView(source, R.id.use_track_button, "method 'onTrackFloatingButtonClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTrackFloatingButtonClicked();
            }
        });
    }

    /**
     * Nulls every field that bind set, so the target stops holding the views; listeners stay
     * attached to the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.cancelMusicView = null;
        target.backMusicView = null;
        target.collapseMusicView = null;
        target.musicSearchView = null;
        target.musicSectionsList = null;
        target.selectedMusicFloatingView = null;
        target.pauseSelectedTrack = null;
        target.resumeSelectedTrack = null;
        target.loadingProgress = null;
        target.noNetworkMessageView = null;
        target.noYourMusicAvailableView = null;
        target.noSearchResultsAvailableView = null;
    }
}
