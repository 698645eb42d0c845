/*
 * Binds the block's two text views and routes clicks on the description view to onClickDesc.
 * unbind removes that listener, nulls the fields and the target, and throws if the bindings were
 * already cleared.
 */
package com.ss.android.ugc.live.manager.privacy.block;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ss.android.ugc.live.R;
import com.ss.android.ugc.live.widget.RedDotTextView;

public class CommentPermissionBlock_ViewBinding<T extends CommentPermissionBlock> implements Unbinder {
    protected T target;

    private View descView;

    /**
     * Each lookup fails with a message naming the field or method if the root view lacks that id
     * or the view has the wrong type.
     */
    public CommentPermissionBlock_ViewBinding(final T target, View source) {
        this.target = target;

        target.commentPermissionTitle = Utils.findRequiredViewAsType(source, R.id.text_one, "field 'commentPermissionTitle'", RedDotTextView.class);
        target.currentCommentPermission = Utils.findRequiredViewAsType(source, R.id.text_two, "field 'currentCommentPermission'", TextView.class);
        View viewSource = Utils.findRequiredView(source, R.id.text_desc, "method 'onClickDesc'");
        descView = viewSource;
        viewSource.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickDesc();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.commentPermissionTitle = null;
        target.currentCommentPermission = null;

        // The listener is removed before its reference is dropped, so the view cannot call
        // onClickDesc on the released block.
        descView.setOnClickListener(null);
        descView = null;

        this.target = null;
    }
}
