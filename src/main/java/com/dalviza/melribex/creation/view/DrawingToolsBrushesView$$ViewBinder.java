/*
 * Butter Knife binder that looks up the three brush buttons of DrawingToolsBrushesView by id,
 * casts them and stores them in its fields. unbind clears them again.
 */
package com.dalviza.melribex.creation.view;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

// Generated code from Butter Knife. Do not modify!
public class DrawingToolsBrushesView$$ViewBinder<T extends com.dalviza.melribex.creation.view.DrawingToolsBrushesView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required lookups fail if the layout lacks the id, so all three buttons must be present in
    // the inflated children.
    view = finder.findRequiredView(source, R.id.brush_circle, "field 'brushNormal'");
    target.brushCircle = finder.castView(view, R.id.brush_circle, "field 'brushNormal'");
    view = finder.findRequiredView(source, R.id.brush_angled, "field 'brushAngled'");
    target.brushAngled = finder.castView(view, R.id.brush_angled, "field 'brushAngled'");
    view = finder.findRequiredView(source, R.id.brush_ninja, "field 'brushNinja'");
    target.brushNinja = finder.castView(view, R.id.brush_ninja, "field 'brushNinja'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields drops the references to the child views once they are unbound.
    target.brushCircle = null;
    target.brushAngled = null;
    target.brushNinja = null;
  }
}
