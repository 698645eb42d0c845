/*
 * Connects a PreviewActivity to the views of its inflated layout and lets go of them again. bind
 * looks up each required view by resource id in source, casts it to the field's type where needed,
 * and stores it in the target's field. It also puts a debounced click handler on edit_music_done
 * that calls the activity's editMusicCancelled. unbind sets every field that bind filled back to
 * null. bind must run before the activity reads any of these fields, and after unbind they stay
 * null until bind runs again.
 */
package com.dalviza.melribex.creation;

import android.support.design.widget.CoordinatorLayout;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;
import com.dalviza.melribex.creation.view.CreationToolView;
import com.dalviza.melribex.creation.view.DrawingSurfaceView;
import com.dalviza.melribex.creation.view.DrawingToolsView;
import com.dalviza.melribex.creation.view.EffectsControlsView;
import com.dalviza.melribex.creation.view.SpeedControlsView;
import com.dalviza.melribex.widget.WaveformScrollView;

/**
 * Generic over T, so one binder serves PreviewActivity and any subclass of it. Because the binder
 * assigns the fields directly, they must be visible from this package.
 */
public class PreviewActivity$$ViewBinder<T extends PreviewActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * The ButterKnife finder decides how views are looked up in source, so source may be an
     * activity or a view depending on the finder passed in.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Plain View fields need only findRequiredView. The quoted description names the field in
        // the error ButterKnife raises when the id is missing from source, so a missing view fails
        // here during bind rather than later as a null field.
        target.nextButton = (View) finder.findRequiredView(source, R.id.preview_next_button, "field 'nextButton'");
        target.musicControls = (View) finder.findRequiredView(source, R.id.preview_music_controls, "field 'musicControls'");
        target.optionsContainer = (View) finder.findRequiredView(source, R.id.preview_options_container, "field 'optionsContainer'");
        target.topGradient = (View) finder.findRequiredView(source, R.id.preview_top_gradient, "field 'topGradient'");
        target.bottomGradient = (View) finder.findRequiredView(source, R.id.preview_bottom_gradient, "field 'bottomGradient'");
        target.toolbarContainer = (View) finder.findRequiredView(source, R.id.preview_toolbar_container, "field 'toolbarContainer'");
        // Fields with a narrower type also go through castView, which checks the found view
        // against that type and reports the same field name on a mismatch.
        target.playButton = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.preview_play, "field 'playButton'"), R.id.preview_play, "field 'playButton'");
        target.rewindButton = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.preview_rewind, "field 'rewindButton'"), R.id.preview_rewind, "field 'rewindButton'");
        target.songName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.preview_song_name, "field 'songName'"), R.id.preview_song_name, "field 'songName'");
        target.speedToolView = (CreationToolView) finder.castView((View) finder.findRequiredView(source, R.id.preview_speed_tool, "field 'speedToolView'"), R.id.preview_speed_tool, "field 'speedToolView'");
        target.musicToolView = (CreationToolView) finder.castView((View) finder.findRequiredView(source, R.id.preview_music_tool, "field 'musicToolView'"), R.id.preview_music_tool, "field 'musicToolView'");
        target.drawToolView = (CreationToolView) finder.castView((View) finder.findRequiredView(source, R.id.preview_draw_tool, "field 'drawToolView'"), R.id.preview_draw_tool, "field 'drawToolView'");
        target.editToolView = (CreationToolView) finder.castView((View) finder.findRequiredView(source, R.id.preview_edit_tool, "field 'editToolView'"), R.id.preview_edit_tool, "field 'editToolView'");
        target.drawToolViewContainer = (View) finder.findRequiredView(source, R.id.preview_draw_tool_container, "field 'drawToolViewContainer'");
        target.effectsToolViewContainer = (View) finder.findRequiredView(source, R.id.preview_effects_tool_container, "field 'effectsToolViewContainer'");
        target.musicToolViewContainer = (View) finder.findRequiredView(source, R.id.preview_music_tool_container, "field 'musicToolViewContainer'");
        target.effectsToolView = (CreationToolView) finder.castView((View) finder.findRequiredView(source, R.id.preview_effects_tool, "field 'effectsToolView'"), R.id.preview_effects_tool, "field 'effectsToolView'");
        target.previewSurfaceView = (SurfaceView) finder.castView((View) finder.findRequiredView(source, R.id.preview_surface_view, "field 'previewSurfaceView'"), R.id.preview_surface_view, "field 'previewSurfaceView'");
        target.drawingSurfaceView = (DrawingSurfaceView) finder.castView((View) finder.findRequiredView(source, R.id.drawing_surface, "field 'drawingSurfaceView'"), R.id.drawing_surface, "field 'drawingSurfaceView'");
        target.progressBar = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.preview_progress_bar, "field 'progressBar'"), R.id.preview_progress_bar, "field 'progressBar'");
        target.waveformScrollView = (WaveformScrollView) finder.castView((View) finder.findRequiredView(source, R.id.preview_waveform, "field 'waveformScrollView'"), R.id.preview_waveform, "field 'waveformScrollView'");
        // The control sheets and drawing tools are project view classes. A layout that puts a
        // different view type under one of these ids fails at castView during bind, not when the
        // view is first used.
        target.speedControlsView = (SpeedControlsView) finder.castView((View) finder.findRequiredView(source, R.id.preview_speed_controls_sheet, "field 'speedControlsView'"), R.id.preview_speed_controls_sheet, "field 'speedControlsView'");
        target.effectsControlsView = (EffectsControlsView) finder.castView((View) finder.findRequiredView(source, R.id.preview_effects_controls_sheet, "field 'effectsControlsView'"), R.id.preview_effects_controls_sheet, "field 'effectsControlsView'");
        target.drawingToolsView = (DrawingToolsView) finder.castView((View) finder.findRequiredView(source, R.id.preview_drawing_tools, "field 'drawingToolsView'"), R.id.preview_drawing_tools, "field 'drawingToolsView'");
        target.effectsNewBadge = (View) finder.findRequiredView(source, R.id.effects_new_badge, "field 'effectsNewBadge'");
        target.drawNewBadge = (View) finder.findRequiredView(source, R.id.draw_new_badge, "field 'drawNewBadge'");
        target.speedToolContainer = (View) finder.findRequiredView(source, R.id.preview_speed_tool_container, "field 'speedToolContainer'");
        target.container = (CoordinatorLayout) finder.castView((View) finder.findRequiredView(source, R.id.preview_layout_holder, "field 'container'"), R.id.preview_layout_holder, "field 'container'");
        ((View) finder.findRequiredView(source, R.id.edit_music_done, "method 'editMusicCancelled'")).setOnClickListener(new DebouncingOnClickListener() {
            // DebouncingOnClickListener drops clicks that come in quick succession, so a burst of
            // taps on edit_music_done calls editMusicCancelled once. The description names the
            // handler method if the id is missing.
            @Override
            public void doClick(View view) {
                // The anonymous class reads target, which is why bind declares its parameters
                // final.
                target.editMusicCancelled();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clears the references in the same order bind set them, so the activity holds no views
        // after unbind. The click listener set in bind stays attached to its view, because only
        // fields are cleared here.
        target.nextButton = null;
        target.musicControls = null;
        target.optionsContainer = null;
        target.topGradient = null;
        target.bottomGradient = null;
        target.toolbarContainer = null;
        target.playButton = null;
        target.rewindButton = null;
        target.songName = null;
        target.speedToolView = null;
        target.musicToolView = null;
        target.drawToolView = null;
        target.editToolView = null;
        target.drawToolViewContainer = null;
        target.effectsToolViewContainer = null;
        target.musicToolViewContainer = null;
        target.effectsToolView = null;
        // Once the surface views are released, any use of these fields before the next bind throws
        // NullPointerException.
        target.previewSurfaceView = null;
        target.drawingSurfaceView = null;
        target.progressBar = null;
        target.waveformScrollView = null;
        target.speedControlsView = null;
        target.effectsControlsView = null;
        target.drawingToolsView = null;
        target.effectsNewBadge = null;
        target.drawNewBadge = null;
        target.speedToolContainer = null;
        // After this line every field that bind assigned is null, and calling bind again fills
        // them back in.
        target.container = null;
    }
}
