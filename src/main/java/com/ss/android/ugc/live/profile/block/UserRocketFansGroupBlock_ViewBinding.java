/*
 * Binds the title TextView of a UserRocketFansGroupBlock from its inflated view and clears that
 * reference again on unbind.
 */
package com.ss.android.ugc.live.profile.block;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.ugc.live.R;

public class UserRocketFansGroupBlock_ViewBinding<T extends UserRocketFansGroupBlock> implements Unbinder {
    protected T target;

    public UserRocketFansGroupBlock_ViewBinding(T target, View source) {
        this.target = target;

        // This throws if the id is absent or the view is not a TextView, naming the field in the
        // message.
        target.title = Utils.findRequiredViewAsType(source, R.id.user_rocket_fans_group_title, "field 'title'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind fails fast instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.title = null;

        this.target = null;
    }
}
