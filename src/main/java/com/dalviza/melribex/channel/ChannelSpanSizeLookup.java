package com.dalviza.melribex.channel;

import android.support.v7.widget.GridLayoutManager;

/**
 * Header and tab rows take all the manager's spans, and each poster takes one cell.
 */
class ChannelSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    final ChannelAdapter adapter;
    final GridLayoutManager manager;

    ChannelSpanSizeLookup(ChannelAdapter adapter, GridLayoutManager manager) {
        this.adapter = adapter;
        this.manager = manager;
    }

    @Override
    public final int getSpanSize(int position) {
        // Depends on view types 0 and 1 being the only non-poster rows.
        switch (adapter.getItemViewType(position)) {
            case 0:
            case 1:
                return manager.getSpanCount();

            default:
                return 1;
        }
    }
}
