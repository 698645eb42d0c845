/*
 * Wires the login hint text view of a LoginDialogFragment: bind finds the view by id and assigns
 * it to the target's field, and unbind clears that field again.
 */
package com.dalviza.melribex.login;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class LoginDialogFragment$$ViewBinder<T extends LoginDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_text_hint, "field 'loginHint'");
    target.loginHint = finder.castView(view, R.id.login_text_hint, "field 'loginHint'");
  }

  @Override
  public void unbind(T target) {
    target.loginHint = null;
  }
}
