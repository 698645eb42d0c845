/*
 * Shows at most one bottom share sheet at a time and reports which share target the user tapped.
 * Both show methods first dismiss whatever sheet the static field holds. They then build a new
 * sheet with one or two RecyclerViews backed by ShareAdapter, wire the cancel button and a dismiss
 * wrapper, show the sheet and store it in that field. The wrapper calls the shared static
 * listener, which clears the field, before the caller's optional listener. ShareAdapter renders
 * ShareDestination and ShareTool items in one list: destination taps go to the caller's listener,
 * and tool taps run the tool's own action.
 */
package com.dalviza.melribex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.metrics.events.melribex.MelribexShareMoreEvent;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.widget.MelribexLinearLayoutManager;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.dalviza.melribex.widget.MelribexShareHelper.ShareDestination;
import com.dalviza.melribex.widget.MelribexShareHelper.ShareTool;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShareMelribexDialog {
    /**
     * The sheet last shown by either show method, or null once it is dismissed; being static, it
     * is shared by every caller and activity.
     */
    static Dialog dialog = null;
    /**
     * Shared by every sheet so that any dismissal, whether from the cancel button, a back press or
     * dismissDialog, clears the static reference while it still points at that sheet.
     */
    static final DialogInterface.OnDismissListener onDismissListener = di -> {
        // Android may deliver the dismiss callback after a newer sheet has been stored, so
        // comparing identity keeps that newer sheet from being forgotten.
        if (dialog == di) {
            dialog = null;
        }
    };

    public static synchronized void dismissDialog() {
        // Clearing the field here, and not only in the listener, makes it null at once even if the
        // dismiss callback runs later.
        Dialogs.dismissSafely(dialog);
        dialog = null;
    }

    public static synchronized void showShareSheet(Context activity,
                                                   List<ShareDestination> destinations,
                                                   List<Object> tools,
                                                   OnShareDestinationSelectedListener listener,
                                                   Optional<DialogInterface.OnDismissListener> dismissListener) {

        // When the check fails nothing is built or shown, and any previous sheet stays open.
        if (Dialogs.isActivityUsable(activity)) {
            // Closing the old sheet first keeps a single sheet open, so the field ends up holding
            // only the new one.
            dismissDialog();
            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
            final View view = View.inflate(activity, R.layout.dialog_share_melribex_linear, null);
            final ViewGroup platformLayout = (ViewGroup) view.findViewById(R.id.share_platform_layout);
            final ViewGroup toolLayout = (ViewGroup) view.findViewById(R.id.share_tool_layout);
            // Each section collapses with GONE when its list is null or empty, so a sheet with
            // only tools shows no empty platform row.
            if (destinations != null && destinations.size() > 0) {
                platformLayout.setVisibility(View.VISIBLE);
                final RecyclerView platformList = (RecyclerView) view.findViewById(R.id.share_platform_list);
                final LinearLayoutManager layoutManager = new MelribexLinearLayoutManager(activity);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                platformList.setLayoutManager(layoutManager);
                // Destination taps in this row are forwarded to the caller's listener, which may
                // be null.
                final ShareAdapter adapter = new ShareAdapter(activity.getPackageManager());
                adapter.itemClickListener = destination -> {
                    if (listener != null) {
                        listener.onDestinationSelected(destination);
                    }
                };
                adapter.setDestinations(destinations);
                platformList.setAdapter(adapter);
            } else {
                platformLayout.setVisibility(View.GONE);
            }

            if (tools != null && tools.size() > 0) {
                toolLayout.setVisibility(View.VISIBLE);
                final RecyclerView platformList = (RecyclerView) view.findViewById(R.id.share_tool_list);
                final LinearLayoutManager layoutManager = new MelribexLinearLayoutManager(activity);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                platformList.setLayoutManager(layoutManager);
                final ShareAdapter adapter = new ShareAdapter(activity.getPackageManager());
                // In the tool row, ShareTool items run their own action and ignore this listener;
                // it only fires for ShareDestination objects mixed into tools.
                adapter.itemClickListener = destination -> {
                    if (listener != null) {
                        listener.onDestinationSelected(destination);
                    }
                };
                adapter.setItems(tools);
                platformList.setAdapter(adapter);
            } else {
                toolLayout.setVisibility(View.GONE);
            }

            dialog.setContentView(view);
            // The cancel button goes through dismiss, so the wrapper set below also clears the
            // static field and notifies the caller.
            view.findViewById(R.id.cancelBtn).setOnClickListener(v -> dialog.dismiss());

            // The shared listener runs before the caller's, so the static field is already cleared
            // when the caller is told.
            dialog.setOnDismissListener(di -> {
                onDismissListener.onDismiss(di);
                dismissListener.ifPresent(listener1 -> listener1.onDismiss(di));
            });
            dialog.show();
            ShareMelribexDialog.dialog = dialog;
        }
    }

    public static synchronized void showMelribexShareSheet(Context activity,
                                                            Melribex melribex,
                                                            List<ShareDestination> destinations,
                                                            OnShareDestinationSelectedListener listener,
                                                            Optional<DialogInterface.OnDismissListener> dismissListener) {

        if (Dialogs.isActivityUsable(activity)) {
            dismissDialog();
            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
            final View view = View.inflate(activity, R.layout.dialog_share_melribex, null);
            final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            // Five dp of top and bottom padding with clipping turned off lets grid rows scroll
            // through the padding instead of being cut at its edge.
            recyclerView.setPadding(0, Graphics.dpToPx(5), 0, Graphics.dpToPx(5));
            recyclerView.setClipToPadding(false);
            // Four columns; with the eight-item cap below, the collapsed sheet shows at most two
            // rows.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
            final ShareAdapter adapter = new ShareAdapter(activity.getPackageManager());
            adapter.itemClickListener = destination -> {
                if (listener != null) {
                    listener.onDestinationSelected(destination);
                }
            };
            // Only the first destinations are shown until "more" is tapped
            final int maxSize = 8;
            // limit keeps the original order: with 11 destinations the first 8 are shown and the
            // other 3 wait for the more button.
            adapter.setDestinations(Stream.of(destinations).limit(maxSize).collect(Collectors.toList()));
            recyclerView.setAdapter(adapter);

            dialog.setContentView(view);
            view.findViewById(R.id.cancelBtn).setOnClickListener(v -> dialog.dismiss());
            final View moreBtn = view.findViewById(R.id.moreBtn);
            // Exactly eight destinations already fit, so the button stays hidden; with nine or
            // more it appears.
            if (destinations.size() > maxSize) {
                moreBtn.setVisibility(View.VISIBLE);
                moreBtn.setOnClickListener(v -> {
                    // Hiding the button first means it can be used once per sheet, so the full
                    // list is set and the metrics event sent once.
                    moreBtn.setVisibility(View.GONE);
                    adapter.setDestinations(destinations);
                    final MelribexShareMoreEvent melribexShareMoreEvent = new MelribexShareMoreEvent();
                    melribexShareMoreEvent.melribexId = melribex.getId();
                    melribexShareMoreEvent.recommendationRequestId = melribex.getRecommendationRequestId();
                    melribexShareMoreEvent.source = melribex.getSource();
                    melribexShareMoreEvent.send();
                });
            } else {
                moreBtn.setVisibility(View.GONE);
            }

            dialog.setOnDismissListener(di -> {
                onDismissListener.onDismiss(di);
                dismissListener.ifPresent(listener1 -> listener1.onDismiss(di));
            });
            dialog.show();
            ShareMelribexDialog.dialog = dialog;
        }
    }


    /**
     * Receives the ShareDestination the user tapped; no code here dismisses the sheet on
     * selection, so it is still open when this runs.
     */
    public interface OnShareDestinationSelectedListener {
        void onDestinationSelected(ShareDestination destination);
    }

    /**
     * Holder for one share cell; its fields are filled by the generated ViewBinder when the
     * constructor calls ButterKnife.bind.
     */
    static class ShareItemViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.share_app_icon) ImageView iconView;
        @Bind(R.id.share_app_name) TextView nameView;

        ShareItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Keeps its own list of items, which may be ShareDestination or ShareTool objects, and one
     * click listener that only destinations use.
     */
    static class ShareAdapter extends RecyclerView.Adapter {

        private List<Object> items = new ArrayList<>();
        /**
         * Used on the IO scheduler to load icons for destinations that carry none.
         */
        PackageManager packageManager;
        OnItemClickListener itemClickListener;

        ShareAdapter(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        public final void setDestinations(List<ShareDestination> destinations) {
            // Copying into a list of Object widens the element type so destinations go through the
            // same setItems path as tools.
            setItems(new ArrayList<>(destinations));
        }

        public final void setItems(List<Object> items) {
            // The caller's list is copied, not kept, so later changes to it do not reach the
            // adapter until setItems runs again; every row is then rebound.
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(MelribexShareHelper.byteDanceEnabled ? R.layout.item_share_melribex_linear : R.layout.item_share_melribex, parent, false);
            return new ShareItemViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final Object item = this.items.get(position);
            ((ShareItemViewHolder) holder).iconView.setTag(item);
            if (item instanceof ShareDestination) {
                final ShareDestination destination = (ShareDestination)item;
                final ShareItemViewHolder viewHolder = (ShareItemViewHolder) holder;
                viewHolder.nameView.setText(destination.title);
                if (destination.icon != null) {
                    viewHolder.iconView.setImageDrawable(destination.icon);
                } else {
                    // The icon is loaded on the IO scheduler and applied on the main thread, since
                    // views may only be touched there.
                    Observable.just(destination)
                        .subscribeOn(Schedulers.io())
                        .map(destination1 -> destination1.getResolveInfo().loadIcon(packageManager))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(drawable -> {
                            // If the holder was rebound, say from destination A to B before A's
                            // icon loaded, the tag is B and A's drawable is dropped.
                            if (viewHolder.iconView.getTag() == destination) {
                                viewHolder.iconView.setImageDrawable(drawable);
                            }
                        });
                }
                // The listener field is read at tap time, not at bind time, so a listener assigned
                // after binding still receives the click.
                holder.itemView.setOnClickListener(view -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(destination);
                    }
                });
            } else if (item instanceof ShareTool) {
                final ShareTool shareTool = (ShareTool)item;
                final ShareItemViewHolder viewHolder = (ShareItemViewHolder)holder;
                viewHolder.nameView.setText(shareTool.label);
                viewHolder.iconView.setImageResource(shareTool.iconResId);
                // Tool taps bypass itemClickListener entirely; a tool with no action does nothing
                // when tapped.
                holder.itemView.setOnClickListener(view -> {
                    if (shareTool.action != null) {
                        shareTool.action.call();
                    }
                });
            }
        }

        @Override
        public final int getItemViewType(final int position) {
            // 0 for destinations, 1 for tools, -1 for anything else; onCreateViewHolder ignores
            // the value, so it only separates the recycling pools.
            if (this.items.get(position) instanceof ShareDestination) {
                return 0;
            }
            return this.items.get(position) instanceof ShareTool ? 1 : -1;
        }

        @Override
        public final int getItemCount() {
            return this.items.size();
        }

        interface OnItemClickListener {
            void onItemClick(ShareDestination destination);
        }
    }

}
