/*
 * Shows one ranked artist row by inflating a layout into itself and keeping references to its
 * rank, image, name and hearts views. The adapter sets the rank and name through the setters and
 * loads the picture straight into the package-visible image field.
 */
package com.dalviza.melribex.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.music.Artist;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Styles;

public class TopArtistView extends FrameLayout {
    private TextView artistPosition;
    ImageView artistImage;
    private TextView artistName;
    private TextView artistHearts;

    public TopArtistView(Context context) {
        super(context);

        initViews(context);
    }

    public TopArtistView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public TopArtistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    private void initViews(Context context) {
        // Each constructor calls this, so the child views exist before any setter runs; passing
        // this as the root attaches the inflated layout directly to this view.
        View.inflate(context, R.layout.view_top_artist, this);
        artistPosition = (TextView) findViewById(R.id.artistPosition);
        artistImage = (ImageView) findViewById(R.id.artistImage);
        artistName = (TextView) findViewById(R.id.artistName);
        artistHearts = (TextView) findViewById(R.id.artistHearts);
    }

    public void setArtistPosition(int position) {
        this.artistPosition.setText(position + ".");
    }

    public void setArtist(Artist artist) {
        artistName.setText(artist.getArtistName());
        TextView tv = artistName;
        // A badge needs both a linked user and a verified flag of true; an artist without a user
        // shows none.
        boolean isVerified = artist.getUser() != null && artist.getUser().getVerified().booleanValue();
        if (isVerified) {
            Graphics.setRightDrawable(tv, MelribexApplication.getAppContext().getResources().getDrawable(R.drawable.fg_icon_verified));
            // The badge is sized to 20dp square, so the drawable's own intrinsic size does not
            // affect the row, and is then tinted with the accent color.
            Graphics.setCompoundDrawableBounds(tv, Graphics.dpToPx(20), Graphics.dpToPx(20));
            int tintColor = Styles.getAccentColor(tv.getContext());
            Graphics.tintCompoundDrawables(tv, tintColor);
        } else {
            // Removing the drawable matters when this view is reused for an unverified artist
            // after a verified one.
            Graphics.setRightDrawable(tv, null);
        }
    }
}
