/*
 * Binds seven views from a layout to fields of MelribexDetailActivityV2 and later clears them.
 * bind() looks up each id in the given source with ButterKnife's required lookup, which raises an
 * error when the view is absent, then casts the typed views to their field types. unbind() nulls
 * those same seven fields, so bind must run before the fields are read, and nothing should read
 * them after unbind.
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

public class MelribexDetailActivityV2$$ViewBinder<T extends MelribexDetailActivityV2> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a field description that ButterKnife includes in its error message if that
   * id is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.recyclerView = finder.<RecyclerView>castView(view, R.id.list, "field 'list'");
    // commentContainer is stored as a plain View, so no cast step is needed, unlike the typed
    // fields around it.
    view = finder.findRequiredView(source, R.id.comment_container, "field 'commentContainer'");
    target.commentContainer = view;
    view = finder.findRequiredView(source, R.id.comment_text, "field 'commentText'");
    target.commentText = finder.<EditText>castView(view, R.id.comment_text, "field 'commentText'");
    view = finder.findRequiredView(source, R.id.comment_submit, "field 'commentSubmit'");
    target.commentSubmit = finder.<Button>castView(view, R.id.comment_submit, "field 'commentSubmit'");
    view = finder.findRequiredView(source, R.id.cover_image, "field 'coverImage'");
    target.coverImage = finder.<PosterAssetView>castView(view, R.id.cover_image, "field 'coverImage'");
    view = finder.findRequiredView(source, R.id.toolbar_container, "field 'toolbarContainer'");
    target.toolbarContainer = view;
    view = finder.findRequiredView(source, R.id.fg_tool_bar, "field 'toolbar'");
    target.toolbar = finder.<Toolbar>castView(view, R.id.fg_tool_bar, "field 'toolbar'");
  }

  /**
   * Clears exactly the fields set in bind, dropping the activity's references to the view tree.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.commentContainer = null;
    target.commentText = null;
    target.commentSubmit = null;
    target.coverImage = null;
    target.toolbarContainer = null;
    target.toolbar = null;
  }
}
