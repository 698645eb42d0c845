/*
 * Binds the ProfileCellItem field of MyRFansGroupBlock and routes taps on that view to
 * gotoMyRFansGroup, then undoes both on unbind. The view is also kept in rGroupItemView, because
 * unbind needs it to remove the listener after the target field is cleared.
 */
package com.ss.android.ugc.live.profile.myprofile.block;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ss.android.ugc.core.widget.ProfileCellItem;
import com.ss.android.ugc.live.R;

public class MyRFansGroupBlock_ViewBinding<T extends MyRFansGroupBlock> implements Unbinder {
    protected T target;

    private View rGroupItemView;

    public MyRFansGroupBlock_ViewBinding(T target, View source) {
        this.target = target;

        View view;
        // A single lookup serves both the field and the click method, so the error text names both
        // when the id is absent.
        view = Utils.findRequiredView(source, R.id.item_r_group, "field 'rGroupCellItem' and method 'gotoMyRFansGroup'");
        target.rGroupCellItem = Utils.castView(view, R.id.item_r_group, "field 'rGroupCellItem'", ProfileCellItem.class);
        rGroupItemView = view;
        // DebouncingOnClickListener drops rapid repeat taps before calling doClick, so a double
        // tap opens the chat once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gotoMyRFansGroup();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.rGroupCellItem = null;

        // Clearing the listener drops the anonymous class's reference to the target.
        rGroupItemView.setOnClickListener(null);
        rGroupItemView = null;

        this.target = null;
    }
}
