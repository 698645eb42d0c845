/*
 * Binds the edit screen's title, submit button and bulletin field to the fragment. Debounced
 * clicks on submit go to clickSumbit and clicks on back go to clickBack. Every lookup fails if its
 * view is missing from the layout. unbind clears the three fields and both listeners, and throws
 * if it is called a second time.
 */
package com.ss.android.ugc.live.community.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.R;

public class CommunityEditBulletinFragment_ViewBinding<T extends CommunityEditBulletinFragment> implements Unbinder {
  protected T target;

  private View submitView;

  private View backView;

  public CommunityEditBulletinFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // R here is the imported class, so the title id comes from it, while the other ids use fully
    // qualified R classes.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTv'", TextView.class);
    // One lookup serves both the submitTv field, through castView, and the click listener.
    submitView = Utils.findRequiredView(source, com.dalviza.melribex.R.id.submit_tv, "field 'submitTv' and method 'clickSumbit'");
    target.submitTv = Utils.castView(submitView, com.dalviza.melribex.R.id.submit_tv, "field 'submitTv'", TextView.class);
    submitView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSumbit();
      }
    });
    target.bulletinEt = Utils.findRequiredViewAsType(source, com.ss.android.ugc.live.R.id.hashtag_bulletin, "field 'bulletinEt'", EditText.class);
    backView = Utils.findRequiredView(source, com.ss.android.ugc.share.R.id.back, "method 'clickBack'");
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // After clearing, the fragment's view fields are null, so the fragment must not touch its
    // views past this point.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTv = null;
    target.submitTv = null;
    target.bulletinEt = null;

    submitView.setOnClickListener(null);
    submitView = null;
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
