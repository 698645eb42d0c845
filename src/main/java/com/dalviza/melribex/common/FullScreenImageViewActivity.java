/*
 * Shows one image full screen with an optional title, loaded from a URI string passed in the
 * launching Intent. start() puts the URI and title under the two extra keys that onCreate reads
 * back, and opens the screen with a slide-in from the bottom. finish() plays the matching
 * slide-out. While Glide loads the image a progress bar is shown, and the close button just
 * finishes the screen.
 */
package com.dalviza.melribex.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.util.ActivityConstants;

public class FullScreenImageViewActivity extends RxBaseActivity {

    /**
     * Intent extra keys; start() writes them and onCreate() reads them, so both must use these
     * same constants.
     */
    private static final String imageUriExtra = ActivityConstants.extraName("IMAGE_URI");
    private static final String titleExtra = ActivityConstants.extraName("TITLE");

    /**
     * Start an instance of this activity
     *
     * @param context  any context
     * @param imageUri the uri to the image
     */
    public static void start(@NonNull final Context context, @NonNull final String imageUri, @Nullable final String title) {
        // The 0 leaves the calling screen without an exit animation while this one slides up from
        // the bottom.
        Activities.startActivityWithTransition(context, new Intent(context, FullScreenImageViewActivity.class).putExtra(imageUriExtra, imageUri).putExtra(titleExtra, title),
          R.anim.fg_slide_in_from_bottom, 0);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_image);
        ImageView closeButton = (ImageView) findTypedView(R.id.close);
        ImageView imageView = (ImageView) findTypedView(R.id.image);
        TextView title = (TextView) findTypedView(R.id.title);
        ProgressBar progressBar = (ProgressBar) findTypedView(R.id.progressBar);

        Uri imageUri = Uri.parse(getIntent().getStringExtra(imageUriExtra));
        String titleStr = getIntent().getStringExtra(titleExtra);

        // The bar is made visible before the request and hidden in both listener callbacks, so it
        // goes away whether the load succeeds or fails.
        progressBar.setVisibility(View.VISIBLE);
        GlideApp.with(this).load(imageUri).listener(new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false lets Glide carry on with its normal handling of the target, such
                // as showing an error drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView);

        title.setText(titleStr);

        closeButton.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish() so the slide-out to the bottom replaces the default close
        // animation, including when the screen is finished from elsewhere.
        overridePendingTransition(0, R.anim.fg_slide_out_to_bottom);
    }
}
