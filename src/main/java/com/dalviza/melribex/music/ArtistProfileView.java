/*
 * Compound header view that inflates view_artist_profile and shows the artist image, a
 * locale-formatted likes count and a view-profile button. Clicks on the count and on the button go
 * through onClick to an ArtistProfileListener, which does nothing until setListener replaces it.
 * setArtistImageUri can run before any artist is known, while setArtist fills everything from a
 * fetched Artist.
 */
package com.dalviza.melribex.music;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.music.Artist;
import com.dalviza.melribex.api.music.Artists;
import com.dalviza.melribex.concurrent.ImageLoader;

import java.text.NumberFormat;
import java.util.Locale;

public class ArtistProfileView extends RelativeLayout implements View.OnClickListener {

    private Button viewProfileButton;
    private TextView likesCountView;
    private ArtistProfileListener listener = new SimpleArtistProfileListener();
    private Artist artist;
    private ImageView artistImageView;

    public ArtistProfileView(final Context context) {
        this(context, null);
    }

    public ArtistProfileView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArtistProfileView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ArtistProfileView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(final Context context) {
        View.inflate(context, R.layout.view_artist_profile, this);
        likesCountView = (TextView)findViewById(R.id.likesCount);
        likesCountView.setOnClickListener(this);
        artistImageView = (ImageView) findViewById(R.id.artistImage);
        viewProfileButton = (Button) findViewById(R.id.viewProfileButton);
        viewProfileButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.viewProfileButton) {
            // Passes the artist stored by setArtist, which is null until setArtist has run.
            listener.onProfileClick(artist);
        } else if (v.getId() == R.id.likesCount) {
            listener.onLikesCountClick(this);
        }

    }

    public void setListener(final ArtistProfileListener listener) {
        this.listener = listener;
    }

    /**
     * The avatar URL is chosen for the image view's current width. The profile button is hidden,
     * keeping its space, when the artist has no user.
     */
    public void setArtist(final Artist a) {
        artist = a;
        setArtistImageUri(
                Artists.getAvatarUrl(artist, artistImageView.getWidth())
        );
        setLikesCount(a.getCounts().getLikes());
        viewProfileButton.setVisibility(a.getUser() != null ? View.VISIBLE : View.INVISIBLE);
    }

    public void setArtistImageUri(final Uri uri) {
        // Shows the spinner and starts its animation while ImageLoader fetches the URI; the cast
        // requires fg_icon_spinner to be an AnimationDrawable.
        artistImageView.setImageResource(R.drawable.fg_icon_spinner);
        AnimationDrawable.class.cast(artistImageView.getDrawable()).start();
        ImageLoader.loadImage(artistImageView, uri);
    }

    /**
     * Formats with the locale's digit grouping, so 12345 shows as 12,345 in US English.
     */
    public void setLikesCount(int likesCount) {
        final Locale locale = this.getResources().getConfiguration().locale;
        likesCountView.setText(NumberFormat.getInstance(locale).format(likesCount));
    }

    public interface ArtistProfileListener {
        void onProfileClick(Artist artist);
        void onLikesCountClick(ArtistProfileView view);
    }

    /**
     * Default listener that ignores both clicks, so clicks before setListener do nothing.
     */
    public class SimpleArtistProfileListener implements ArtistProfileListener {
        @Override
        public final void onProfileClick(Artist artist) {

        }

        @Override
        public final void onLikesCountClick(ArtistProfileView artistProfileView) {

        }
    }

}
