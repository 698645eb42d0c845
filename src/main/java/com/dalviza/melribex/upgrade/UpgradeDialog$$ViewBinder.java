/*
 * Attaches the upgrade dialog's layout views to its four fields and routes taps on the button and
 * close icon to its handlers. bind fills the fields and sets the listeners, and unbind clears the
 * fields again.
 */
package com.dalviza.melribex.upgrade;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("unchecked")
public class UpgradeDialog$$ViewBinder<T extends com.dalviza.melribex.upgrade.UpgradeDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field, and later the method, in the error reported when the
    // id is missing from the layout.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'title'");
    target.title = finder.castView(view, R.id.tv_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'content'");
    target.content = finder.castView(view, R.id.tv_content, "field 'content'");
    view = finder.findRequiredView(source, R.id.tv_upgrade_btn, "field 'upgradeBtn' and method 'onClickUpgrade'");
    target.upgradeBtn = finder.castView(view, R.id.tv_upgrade_btn, "field 'upgradeBtn'");
    // The debouncing listener ignores rapid repeat taps, so a double tap opens the store once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickUpgrade();
        }
      });
    // The close icon is looked up even when the setting hides it, so the layout must always
    // contain it.
    view = finder.findRequiredView(source, R.id.close, "field 'close' and method 'onClickClose'");
    target.close = finder.castView(view, R.id.close, "field 'close'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickClose();
        }
      });
  }

  /**
   * Drops the view references so the dialog object no longer holds views after its layout is gone.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.content = null;
    target.upgradeBtn = null;
    target.close = null;
  }
}
