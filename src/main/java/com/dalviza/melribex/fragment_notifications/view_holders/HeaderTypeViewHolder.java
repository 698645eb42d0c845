/*
 * Row holder for a header row in a recycler list: it keeps one text view, filled in from the item
 * view during construction.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class HeaderTypeViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.text_view)
    public TextView headerView;

    public HeaderTypeViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
