/*
 * A track row view that shows a track's title, artist and thumbnail and hides a button container
 * until the title area is tapped. Taps on the title area toggle that container, and taps on its
 * buttons are forwarded to a TrackViewListener together with the track last passed to setTrack.
 * The container's visibility is the only record of whether the row is expanded, and collapse() can
 * be called from outside to close it. The listener field is never left null, so every click can
 * call it directly.
 */
package com.dalviza.melribex.music;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.music.Track;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.util.Graphics;

public class TrackView extends FrameLayout implements View.OnClickListener {

  /**
   * Callbacks for a row's taps; each track argument is the one most recently given to setTrack, or
   * null if setTrack has not run.
   */
  public interface TrackViewListener {

    void onPreviewUnavailable();

    void onUsePreview(Track track);

    /**
     * The row passes itself so the receiver can later call collapse() on it.
     */
    void onTrackExpanded(TrackView compactTrackView, Track track);

    void onBuyTrack(Track track);

    void onTrackCollapsed(TrackView compactTrackView, Track track);
  }

  private ImageView trackImage;
  private TextView trackName;
  private TextView artistName;
  private ViewGroup buttonContainer;
  private ImageView speakerIcon;

  private View trackNameContainer;
  private View previewUnavailable;
  private View usePreview;
  private View buyTrack;
  private TextView buyTrackTopLine;
  private TextView buyTrackBottomLine;
  private Track track;

  /**
   * A no-op default lets onClick call the listener without a null check before any listener is
   * set.
   */
  private TrackViewListener listener = new SimpleTrackViewListener();

  public TrackView(Context context) {
    super(context);
    initViews(context, false);
  }

  // Uses the detailed layout
  public TrackView(Context context, byte detailedLayout) {
    super(context);
    // The byte's value is never read; picking this overload is what selects the detailed layout.
    initViews(context, true);
  }

  public TrackView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context, false);
  }

  public TrackView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context, false);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void initViews(Context context, boolean detailed) {
    // Both layouts must contain every id looked up below, because buttonContainer, speakerIcon and
    // the four click targets are used without null checks.
    inflate(context, detailed ? R.layout.view_track_detailed : R.layout.view_track, this);

    trackImage = (ImageView) findViewById(R.id.trackImage);
    trackName = (TextView) findViewById(R.id.trackName);
    artistName = (TextView) findViewById(R.id.artistName);
    buttonContainer = (ViewGroup) findViewById(R.id.buttonContainer);
    speakerIcon = (ImageView) findViewById(R.id.speakerIcon);

    trackNameContainer = findViewById(R.id.trackNameContainer);
    previewUnavailable = findViewById(R.id.previewUnavailable);
    usePreview = findViewById(R.id.usePreview);
    buyTrack = findViewById(R.id.buyTrack);
    buyTrackTopLine = (TextView) findViewById(R.id.buyTrackTopLine);
    buyTrackBottomLine = (TextView) findViewById(R.id.buyTrackBottomLine);

    setListener(new SimpleTrackViewListener());

    // Rows start collapsed; onClick reads this visibility to decide whether a tap expands or
    // collapses.
    buttonContainer.setVisibility(View.GONE);

    previewUnavailable.setOnClickListener(this);
    usePreview.setOnClickListener(this);
    buyTrack.setOnClickListener(this);
    trackNameContainer.setOnClickListener(this);
    // The speaker starts GONE, but setSpeakerVisible only switches between VISIBLE and INVISIBLE,
    // so once toggled it keeps its layout space.
    speakerIcon.setVisibility(View.GONE);
  }

  @Override
  public void onClick(View view) {
    // Dispatch compares the clicked view with the stored children; clicks from any other view do
    // nothing.
    if (view.equals(previewUnavailable)) {
      listener.onPreviewUnavailable();
    } else if (view.equals(usePreview)) {
      listener.onUsePreview(track);
    } else if (view.equals(buyTrack)) {
      listener.onBuyTrack(track);
    } else if (view.equals(trackNameContainer)) {
      // Only VISIBLE counts as expanded; GONE or INVISIBLE both lead to expanding. For example, a
      // first tap shows the buttons and calls onTrackExpanded, and a second tap calls collapse().
      switch (buttonContainer.getVisibility()) {
        case View.VISIBLE:
          collapse();
          break;
        default:
          // Container is not visible
          buttonContainer.setVisibility(View.VISIBLE);
          listener.onTrackExpanded(this, track);
          break;
      }
    }
  }

  public void setListener(TrackViewListener listener) {
    this.listener = listener;

    // A null listener is swapped for the no-op one, which keeps onClick free of null checks.
    if (this.listener == null) {
      // Avoid NPE in onClick
      this.listener = new SimpleTrackViewListener();
    }
  }

  /**
   * Hides the buttons and notifies the listener every time, even if the row was already collapsed.
   */
  public final void collapse() {
    buttonContainer.setVisibility(View.GONE);
    listener.onTrackCollapsed(this, track);
  }

  public void setTrack(Track track) {
    this.track = track;

    // The track must be non-null, since its getters are called directly.
    setTrackName(track.getTitle());

    setSyncEnabled(track.isSyncEnabled());
    setTrackBuySource(track.getSourceName());
    setTrackPrice(track.getPrice());

    setArtistName(track.getArtistName());
    setTrackImage(track.getThumbnailUrl());
  }

  public void setSpeakerVisible(boolean isPlaying) {
    speakerIcon.setVisibility(isPlaying ? View.VISIBLE : View.INVISIBLE);
  }

  public void setSpeakerTint(int tintColor) {
    Graphics.tintImageView(speakerIcon, tintColor);
  }

  public void setTrackBuySource(String source) {
    // The source name fills the format argument of the string resource.
    buyTrackTopLine.setText(getResources().getString(R.string.fg_string_buy_now_on, source));
  }

  public void setTrackPrice(String price) {
    buyTrackBottomLine.setText(price);
  }

  public void setSyncEnabled(boolean isSyncEnabled) {
    // Exactly one of the two buttons is shown, depending on the sync flag.
    previewUnavailable.setVisibility(isSyncEnabled ? GONE : VISIBLE);
    usePreview.setVisibility(isSyncEnabled ? VISIBLE : GONE);
  }

  public void setTrackName(String trackName) {
    this.trackName.setText(trackName);
  }

  public void setArtistName(String artistName) {
    // The update is skipped when the inflated layout had no view with this id.
    if (this.artistName != null)
      this.artistName.setText(artistName);
  }

  public void setTrackImage(Uri trackImageUrl) {
    if (this.trackImage != null)
      GlideApp.with(getContext()).load(trackImageUrl).into(this.trackImage);
  }

  /**
   * Every callback is a no-op, so subclasses override only the ones they need.
   */
  public static class SimpleTrackViewListener implements TrackViewListener {
    @Override
    public void onPreviewUnavailable() {

    }

    @Override
    public void onUsePreview(Track track) {

    }

    @Override
    public void onTrackExpanded(TrackView compactTrackView, Track track) {

    }

    @Override
    public void onBuyTrack(Track track) {

    }

    @Override
    public void onTrackCollapsed(TrackView compactTrackView, Track track) {

    }
  }

}
