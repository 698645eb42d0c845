/*
 * Supplies a horizontal strip of edit-action buttons to a RecyclerView, each bound from an
 * EditMomentAction in the actions list. Binding sets a black-tinted icon, the label and the click
 * listener, then sizes the icon and its margins from the layout manager's width. The button size
 * is computed once and cached, while the margins are recomputed on every bind from the current
 * action count.
 */
package com.dalviza.melribex.activity.editMoment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Graphics;

import java.util.ArrayList;
import java.util.List;

public class ToolStripAdapter extends RecyclerView.Adapter {
    public static class ToolStripViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;
        public ViewGroup layout;

        public ToolStripViewHolder(View v) {
            super(v);

            layout = (ViewGroup) v.findViewById(R.id.edit_moment_layout);
            icon = (ImageView) v.findViewById(R.id.edit_moment_icon);
            label = (TextView) v.findViewById(R.id.edit_moment_label);
        }
    }

    /**
     * Stored by the constructor but never read here; resources come from the application context
     * instead.
     */
    Context context;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Package-visible and filled by other code; after changing it, the adapter must be notified
     * for the strip to update.
     */
    List<EditMomentAction> actions = new ArrayList<>();
    /**
     * Null until the first bind; after that it is reused and never recomputed, even if the width
     * changes.
     */
    private Integer buttonSize = null;
    private int margin;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ToolStripViewHolder viewHolder = (ToolStripViewHolder) holder;
        Resources resources = MelribexApplication.getAppContext().getResources();
        final Drawable drawable = resources.getDrawable(actions.get(position).iconRes);
        Graphics.tintDrawable(drawable, resources.getColor(R.color.fg_color_black));
        viewHolder.icon.setImageDrawable(drawable);
        viewHolder.icon.setOnClickListener(actions.get(position).listener);

        viewHolder.label.setText(actions.get(position).titleRes);


        if (buttonSize == null) {
            // For example, a width of 1080 gives (int)(1080 × 0.1944) = 209.
            buttonSize = (int) (layoutManager.getWidth() * 0.1944f);
        }

        viewHolder.icon.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));

        // Spread the buttons evenly when they fit, otherwise show four and a half of them.
        if (actions.size() < 4.5f) {
            margin = (layoutManager.getWidth() - (actions.size() * buttonSize)) / (actions.size() + 1);
        } else {
            // With 5 or more actions, the gaps leave room for 4.5 buttons: (1080 − 940) / 4 = 35,
            // where 940 is 209 × 4.5 truncated.
            margin = (layoutManager.getWidth() - (int) (buttonSize * 4.5f))
                    / (int) Math.floor(4.5f);
        }

        final ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) viewHolder.layout.getLayoutParams();
        layoutParams.leftMargin = margin;
        // Only the last item gets a right margin, so each gap between buttons appears once.
        layoutParams.rightMargin = (position == actions.size() - 1 ?
                margin : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_edit_moment_button, parent, false);
        return new ToolStripViewHolder(v);
    }

    public ToolStripAdapter(Context context, RecyclerView.LayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }
}
