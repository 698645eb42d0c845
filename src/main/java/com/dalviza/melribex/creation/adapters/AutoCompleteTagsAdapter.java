/*
 * Lists tag suggestions and reports a tapped tag by pushing it into a BehaviorRelay supplied by
 * the caller. Each bind shows the string at that position and replaces the row's click
 * subscription with one that maps clicks to that tag. The chain is bound to the activity's
 * lifecycle, so it ends at DESTROY.
 */
package com.dalviza.melribex.creation.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.trello.rxlifecycle.ActivityEvent;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteTagsAdapter extends RecyclerView.Adapter {
    /**
     * Public list read by position at bind time; callers must notify the adapter after changing
     * it.
     */
    public final List<String> items = new ArrayList<>();
    private final RxBaseActivity activity;
    private final BehaviorRelay<String> tagRelay;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.creation_auto_complete_tag_row, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        TagViewHolder viewHolder = ((TagViewHolder) recyclerViewHolder);
        final String tag = items.get(position);
        viewHolder.text.setText(tag);

        // Ending the old chain before rebinding keeps a recycled row from emitting the tag it
        // showed before along with the new one.
        if (viewHolder.clickSubscription != null) {
            viewHolder.clickSubscription.unsubscribe();
        }
        viewHolder.clickSubscription = RxView.clicks(viewHolder.itemView)
            .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
            .map((_v) -> tag)
            .subscribe(tagRelay);
    }

    public AutoCompleteTagsAdapter(
        RxBaseActivity activity,
        BehaviorRelay<String> tagRelay
    ) {
        this.activity = activity;
        this.tagRelay = tagRelay;
    }


    @Override
    public final int getItemCount() {
        return items.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.text) TextView text;
        /**
         * Holds the row's current click chain so the next bind can end it; it is null until the
         * first bind.
         */
        Subscription clickSubscription;

        public TagViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
