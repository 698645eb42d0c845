/*
 * Connects a ReorderEditDialogFragment to its layout. bind stores the video view in videoView and
 * gives the close and continue views click listeners that both call onContinue. unbind clears
 * videoView.
 */
package com.dalviza.melribex.creation;

import android.view.View;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;

public class ReorderEditDialogFragment$$ViewBinder<T extends ReorderEditDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
        target.videoView = finder.castView(finder.findRequiredView(source, R.id.reorder_edit_video, "field 'videoView'"), R.id.reorder_edit_video, "field 'videoView'");
        ((View) finder.findRequiredView(source, R.id.reorder_edit_close, "method 'onContinue'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onContinue(view);
            }
        });
        ((View) finder.findRequiredView(source, R.id.reorder_edit_continue, "method 'onContinue'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onContinue(view);
            }
        });
    }

    @Override
    public void unbind(final T target) {
        // Only videoView is cleared, because the fragment keeps no reference to the clickable
        // views.
        target.videoView = null;
    }
}
