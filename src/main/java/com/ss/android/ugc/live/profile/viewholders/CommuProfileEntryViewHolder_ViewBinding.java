/*
 * Binds the cover image and text-only views of CommuProfileEntryViewHolder from the item view and
 * clears both on unbind, which may run only once.
 */
package com.ss.android.ugc.live.profile.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.ugc.core.widget.HSImageView;
import com.ss.android.ugc.live.R;

public class CommuProfileEntryViewHolder_ViewBinding<T extends CommuProfileEntryViewHolder> implements Unbinder {
    protected T target;

    public CommuProfileEntryViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type, naming the field in
        // the message.
        target.mHSImageView = Utils.findRequiredViewAsType(source, R.id.cover_iv, "field 'mHSImageView'", HSImageView.class);
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.text_only, "field 'mTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind on an already cleared binding throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mHSImageView = null;
        target.mTextView = null;

        this.target = null;
    }
}
