/*
 * Binds a PreviewRenderedActivity's four view fields to its layout and releases them. bind looks
 * up each view by id and stores it on the target. unbind sets the same fields to null.
 */
package com.dalviza.melribex.creation;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.player.VideoAssetView;

public class PreviewRenderedActivity$$ViewBinder<T extends PreviewRenderedActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
        // findRequiredView throws when the id is missing from the layout, using the quoted text in
        // its message. castView converts the found View to the field's type, VideoAssetView here
        // and ProgressBar below. The two plain View fields need no cast.
        target.videoAsset = finder.castView(finder.findRequiredView(source, R.id.video, "field 'video'"), R.id.video, "field 'video'");
        target.progressBar = finder.castView(finder.findRequiredView(source, R.id.progressPlay, "field 'progressPlay'"), R.id.progressPlay, "field 'progressPlay'");
        target.playButton = finder.findRequiredView(source, R.id.playBtn, "field 'pauseStatePlayBtn'");
        target.rewindButton = finder.findRequiredView(source, R.id.rewindBtn, "field 'pauseStateRewindBtn'");
    }

    @Override
    public void unbind(final T target) {
        target.videoAsset = null;
        target.progressBar = null;
        target.playButton = null;
        target.rewindButton = null;
    }
}
