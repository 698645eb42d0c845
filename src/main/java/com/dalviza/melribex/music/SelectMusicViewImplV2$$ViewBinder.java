/*
 * Looks up each view the select-music sheet uses by its resource id in the given source and stores
 * it in the matching field of the target. unbind later sets those same fields back to null. bind
 * must run before any of these fields are read, and ButterKnife.bind in setUp is the call that
 * reaches it. The quoted strings only name the field in the error that findRequiredView throws
 * when an id is missing from the layout.
 */
package com.dalviza.melribex.music;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class SelectMusicViewImplV2$$ViewBinder<T extends com.dalviza.melribex.music.SelectMusicViewImplV2> implements ButterKnife.ViewBinder<T> {
  /**
   * The lookups are independent, so their order doesn't matter. If one id is absent, the exception
   * stops binding at that line and every field after it stays null. castView checks the concrete
   * type for the ViewGroup, EditText, RecyclerView and TextView fields.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.findMusicContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.find_music_container, "field 'container'"), R.id.find_music_container, "field 'container'");
    // Plain View fields skip castView, because findRequiredView already returns a View.
    target.cancelMusicView = (View) finder.findRequiredView(source, R.id.cancel_music_tap_zone, "field 'cancelMusicView'");
    target.musicSearchView = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.music_search, "field 'musicSearchView'"), R.id.music_search, "field 'musicSearchView'");
    target.musicSectionsList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.music_holder, "field 'musicSectionsList'"), R.id.music_holder, "field 'musicSectionsList'");
    target.loadingProgress = (View) finder.findRequiredView(source, R.id.loading_progress, "field 'loadingProgress'");
    target.noNetworkMessageView = (View) finder.findRequiredView(source, R.id.no_network, "field 'noNetworkMessageView'");
    target.noYourMusicAvailableView = (View) finder.findRequiredView(source, R.id.no_your_music_available, "field 'noYourMusicAvailableView'");
    target.noSearchResultsAvailableView = (View) finder.findRequiredView(source, R.id.no_search_results_available, "field 'noSearchResultsAvailableView'");
    target.topNavOptions = (View) finder.findRequiredView(source, R.id.top_nav_options, "field 'topNavOptions'");
    target.topNavOptionsInterceptor = (View) finder.findRequiredView(source, R.id.top_nav_options_interceptor, "field 'topNavOptionsInterceptor'");
    target.musicTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.music_title, "field 'musicTitle'"), R.id.music_title, "field 'musicTitle'");
    target.musicHeader = (View) finder.findRequiredView(source, R.id.music_header_top, "field 'musicHeader'");
    target.musicTitleChevron = (View) finder.findRequiredView(source, R.id.music_title_chevron, "field 'musicTitleChevron'");
    target.musicTitleContainer = (View) finder.findRequiredView(source, R.id.music_title_container, "field 'musicTitleContainer'");
    target.freeMusicContainer = (View) finder.findRequiredView(source, R.id.free_music_container, "field 'freeMusicContainer'");
    target.onDeviceContainer = (View) finder.findRequiredView(source, R.id.on_device_container, "field 'onDeviceContainer'");
    target.onDeviceIndicator = (View) finder.findRequiredView(source, R.id.on_device_indicator, "field 'onDeviceIndicator'");
    target.freeMusicIndicator = (View) finder.findRequiredView(source, R.id.free_music_indicator, "field 'freeMusicIndicator'");
  }

  /**
   * Drops every reference that bind set, so the target holds no views after unbinding. Any of
   * these fields read afterwards is null.
   */
  @Override public void unbind(T target) {
    target.findMusicContainer = null;
    target.cancelMusicView = null;
    target.musicSearchView = null;
    target.musicSectionsList = null;
    target.loadingProgress = null;
    target.noNetworkMessageView = null;
    target.noYourMusicAvailableView = null;
    target.noSearchResultsAvailableView = null;
    target.topNavOptions = null;
    target.topNavOptionsInterceptor = null;
    target.musicTitle = null;
    target.musicHeader = null;
    target.musicTitleChevron = null;
    target.musicTitleContainer = null;
    target.freeMusicContainer = null;
    target.onDeviceContainer = null;
    target.onDeviceIndicator = null;
    target.freeMusicIndicator = null;
  }
}
