/*
 * Binds and releases the detail fragment's view fields. bind looks up each id in source through
 * the Finder, which fails if the view is missing, and casts it to the field's type. unbind sets
 * the same seven fields back to null, so the fragment stops holding the views. The fragment's
 * @Bind annotations name the same ids.
 */
package com.dalviza.melribex.feed.v2;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.view.PosterAssetView;

public class MelribexDetailFragmentV2$$ViewBinder<T extends MelribexDetailFragmentV2 > implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string names the field and is only used to describe the failure when the view is absent
    // or of the wrong type.
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.comment_container, "field 'commentContainer'");
    // commentContainer and toolbarContainer are plain View fields, so they are assigned without a
    // cast.
    target.commentContainer = view;
    view = finder.findRequiredView(source, R.id.comment_text, "field 'commentText'");
    target.commentText = finder.castView(view, R.id.comment_text, "field 'commentText'");
    view = finder.findRequiredView(source, R.id.comment_submit, "field 'commentSubmit'");
    target.commentSubmit = finder.castView(view, R.id.comment_submit, "field 'commentSubmit'");
    view = finder.findRequiredView(source, R.id.cover_image, "field 'coverImage'");
    target.coverImage = finder.castView(view, R.id.cover_image, "field 'coverImage'");
    view = finder.findRequiredView(source, R.id.toolbar_container, "field 'toolbarContainer'");
    target.toolbarContainer = view;
    view = finder.findRequiredView(source, R.id.fg_tool_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.fg_tool_bar, "field 'toolbar'");
  }

  @Override
  public void unbind(T target) {
    target.list = null;
    target.commentContainer = null;
    target.commentText = null;
    target.commentSubmit = null;
    target.coverImage = null;
    target.toolbarContainer = null;
    target.toolbar = null;
  }
}
