/*
 * RecyclerView adapter for the drawing color swatches. Each row binds one Colors entry to a
 * DrawingToolsColorCellView and marks it selected when its position equals the controller's
 * colorIndex. A click writes the new index to the controller, publishes it and the matching
 * palette color on the controller relays, and rebinds all rows so exactly one shows as selected.
 * colors and controller have to be set before the adapter is used.
 */
package com.dalviza.melribex.creation.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.creation.AbstractCreationActivity;
import com.dalviza.melribex.creation.beatbrushes.DrawingController;

import java.util.List;

public class DrawingToolsColorsAdapter extends RecyclerView.Adapter {
    final AbstractCreationActivity activity;
    /**
     * Has to be assigned before the list is laid out, because getItemCount and onBindViewHolder
     * dereference it.
     */
    List<DrawingToolsColorCellView.Colors> colors;
    DrawingController controller;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_drawing_tools_color_cell, parent, false);
        return new ColorViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ColorViewHolder cvh = (ColorViewHolder) holder;
        final DrawingToolsColorCellView.Colors bg = colors.get(position);
        cvh.colorCell.setColor(bg);
        // Selection is derived from the controller on every bind rather than stored per row.
        cvh.colorCell.setSelected(position == controller.colorIndex);
        cvh.colorCell.setOnClickListener(v -> {
            // getAdapterPosition is negative while the row is being removed or not yet laid out,
            // so those clicks are ignored.
            if (cvh.getAdapterPosition() >= 0) {
                controller.colorIndex = cvh.getAdapterPosition();
                controller.colorIndexRelay.call(controller.colorIndex);
                // The adapter position doubles as the palette index, so row order must match
                // DrawingController's palette order.
                controller.colorRelay.call(DrawingController.getColorPalette().get(controller.colorIndex));
                // Rebinding every row clears the ring on the previously selected cell and draws it
                // on the new one.
                notifyDataSetChanged();
            }
        });
    }

    public DrawingToolsColorsAdapter(AbstractCreationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return colors.size();
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.color)
        DrawingToolsColorCellView colorCell;

        public ColorViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
