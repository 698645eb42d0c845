/*
 * Wires the bulletin dialog's views to the fragment. The constructor looks up both text views and
 * the known button, failing if any is missing from the layout, and sends debounced clicks on the
 * button to clickKnown. unbind clears the fields and the listener.
 */
package com.ss.android.ugc.live.community.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ss.android.ugc.live.R;

public class CommunityBulletinFragment_ViewBinding<T extends CommunityBulletinFragment> implements Unbinder {
  protected T target;

  private View knownView;

  public CommunityBulletinFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.bulletinTv = Utils.findRequiredViewAsType(source, R.id.bulletin_tv, "field 'bulletinTv'", TextView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, com.dalviza.melribex.R.id.title_tv, "field 'titleTv'", TextView.class);
    knownView = Utils.findRequiredView(source, R.id.known_tv, "method 'clickKnown'");
    knownView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickKnown();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bulletinTv = null;
    target.titleTv = null;

    // Removing the listener stops later clicks from calling into a fragment whose bindings are
    // gone.
    knownView.setOnClickListener(null);
    knownView = null;

    this.target = null;
  }
}
