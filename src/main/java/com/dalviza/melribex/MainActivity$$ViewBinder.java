/*
 * Binds MainActivity's container, bottom bar and activity bubble fields to the views with matching
 * ids in the given source, and unbind clears all three so the activity keeps no view references.
 */
package com.dalviza.melribex;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.dalviza.melribex.view.ActivityBubbleView;
import com.dalviza.melribex.widget.BottomBarView;

public class MainActivity$$ViewBinder<T extends MainActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail, naming the quoted field; castView then converts
    // the view to the field's type.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.bottomBar, "field 'bottomBar'");
    target.bottomBar = finder.castView(view, R.id.bottomBar, "field 'bottomBar'");
    view = finder.findRequiredView(source, R.id.activity_bubble_view, "field 'activityBubbleView'");
    target.activityBubbleView = finder.castView(view, R.id.activity_bubble_view, "field 'activityBubbleView'");
  }

  @Override public void unbind(T target) {
    target.container = null;
    target.bottomBar = null;
    target.activityBubbleView = null;
  }
}
