/*
 * Binds the six view fields of a ProfileFragment from a view source and clears them again. bind
 * looks each view up by its R.id through the ButterKnife Finder as a required view, so a missing
 * id fails at bind time, and casts every view except toolbarContainer to its field's declared
 * type. unbind sets every field back to null so the fragment holds no views after its layout is
 * released.
 */
package com.dalviza.melribex.profile;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // toolbarContainer is declared as a plain View, so no cast is needed.
    target.toolbarContainer = finder.findRequiredView(source, R.id.toolbar_container, "field 'toolbarContainer'");
    target.feed = finder.castView(finder.findRequiredView(source, R.id.feed, "field 'feed'"), R.id.feed, "field 'feed'");
    target.swipeContainer = finder.castView(finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'"), R.id.swipeContainer, "field 'swipeContainer'");
    target.backButton = finder.castView(finder.findRequiredView(source, R.id.back_button, "field 'backButton'"), R.id.back_button, "field 'backButton'");
    target.dmButton = finder.castView(finder.findRequiredView(source, R.id.dm_message, "field 'dmButton'"), R.id.dm_message, "field 'dmButton'");
    target.moreButton = finder.castView(finder.findRequiredView(source, R.id.button_more, "field 'moreButton'"), R.id.button_more, "field 'moreButton'");
  }

  @Override
  public void unbind(final T target) {
    target.toolbarContainer = null;
    target.feed = null;
    target.swipeContainer = null;
    target.backButton = null;
    target.dmButton = null;
    target.moreButton = null;
  }
}
