/*
 * Binds DrawingToolsView's view fields to child views looked up by resource id, and clears them
 * again. bind resolves seven required views through the finder and casts those whose field type is
 * narrower than View; unbind sets the same seven fields back to null.
 */
package com.dalviza.melribex.creation.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class DrawingToolsView$$ViewBinder<T extends DrawingToolsView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.actionsContainer = finder.findRequiredView(source, R.id.preview_drawing_actions_container, "field 'actionsContainer'");
    target.colorsContainer = finder.findRequiredView(source, R.id.preview_drawing_colors_container, "field 'colorsContainer'");
    target.colorsList = finder.castView(finder.findRequiredView(source, R.id.colors_list, "field 'colorsList'"), R.id.colors_list, "field 'colorsList'");
    target.activeBrushView = finder.castView(finder.findRequiredView(source, R.id.active_brush, "field 'activeBrushView'"), R.id.active_brush, "field 'activeBrushView'");
    target.brushesContainer = finder.castView(finder.findRequiredView(source, R.id.drawing_tools_brushes, "field 'brushesContainer'"), R.id.drawing_tools_brushes, "field 'brushesContainer'");
    target.gradientsView = finder.findRequiredView(source, R.id.drawing_tools_gradients, "field 'drawingToolsGradients'");
    target.undoButton = finder.castView(finder.findRequiredView(source, R.id.drawing_tools_undo, "field 'undo'"), R.id.drawing_tools_undo, "field 'undo'");
  }

  @Override
  public void unbind(T target) {
    target.actionsContainer = null;
    target.colorsContainer = null;
    target.colorsList = null;
    target.activeBrushView = null;
    target.brushesContainer = null;
    target.gradientsView = null;
    target.undoButton = null;
  }
}
