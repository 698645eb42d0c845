/*
 * When ButterKnife binds a TextBadgeView, this sets its textView field to the child with id text;
 * a missing child makes the bind fail. Unbinding clears the field.
 */
package com.dalviza.melribex.view;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class TextBadgeView$$ViewBinder<T extends com.dalviza.melribex.view.TextBadgeView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.textView = finder.castView((View) finder.findRequiredView(source, R.id.text, "field 'text'"), R.id.text, "field 'text'");
  }

  @Override public void unbind(T target) {
    target.textView = null;
  }
}
