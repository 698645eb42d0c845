/*
 * Wraps an item view with no bound fields or behavior, passing it straight to
 * RecyclerView.ViewHolder.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
