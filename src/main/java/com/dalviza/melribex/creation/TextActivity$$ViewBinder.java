/*
 * Connects a TextActivity to its layout: bind stores the toolbar in the activity's field and sends
 * debounced clicks on the done button to onTextDone, and unbind clears the toolbar field again.
 */
package com.dalviza.melribex.creation;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;

public class TextActivity$$ViewBinder<T extends TextActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fg_tool_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.fg_tool_bar, "field 'toolbar'");
    // findRequiredView fails when the id is absent, so both ids must be in the bound layout.
    view = finder.findRequiredView(source, R.id.textDone, "method 'onTextDone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTextDone();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
  }
}
