/*
 * Receives a poster URI, a sharing intent, overlay text and an interaction string, and passes them
 * through the fragment's argument Bundle. Glide loads the poster as a bitmap and applies the
 * overlay transformation, and the target both displays the result and writes it as a JPEG into a
 * brag folder in the cache. Only a successful write enables the post button. The click handler
 * then wraps the file in a FileProvider content URI, attaches it to the sharing intent, starts
 * that intent and closes the dialog.
 */
package com.dalviza.melribex.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.InstagramArtistInteractionTransformation;
import com.dalviza.melribex.util.IO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the poster with an overlay and shares it. The rendered bitmap is written to cachePath, and
 * the post button stays disabled until that write has succeeded.
 */
public class InstagramDialogFragment extends DialogFragment implements View.OnClickListener {

    private Uri posterUri;
    private Intent sharingIntent;
    private String overlayText;
    private String interaction;
    private ImageView coverImage;
    private Button postButton;
    /**
     * Names the same brag/bragTemp.jpg file that the Glide callback writes, but this path is built
     * from the application's cache directory rather than the activity's.
     */
    private String cachePath = MelribexApplication.getInstance().getCacheDir() + File.separator + "brag/bragTemp.jpg";

    /**
     * The arguments go into a Bundle rather than fields, so they survive re-creation of the
     * fragment. onCreate reads them back under the same keys.
     */
    public static InstagramDialogFragment newInstance(Uri posterUri, Intent sharingIntent, String overlayText, String interaction) {
        InstagramDialogFragment f = new InstagramDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("POSTER_URI", posterUri);
        args.putParcelable("SHARING_INTENT", sharingIntent);
        args.putString("OVERLAY_TEXT", overlayText);
        args.putString("INTERACTION", interaction);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys must match the ones written in newInstance; a mismatched key reads back as
        // null.
        posterUri = getArguments().getParcelable("POSTER_URI");
        sharingIntent = getArguments().getParcelable("SHARING_INTENT");
        overlayText = getArguments().getString("OVERLAY_TEXT");
        interaction = getArguments().getString("INTERACTION");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_instagram, container, false);

        coverImage = (ImageView) view.findViewById(R.id.cover_image);
        postButton = (Button) view.findViewById(R.id.btn_post_instagram);
        // The button is disabled before the load starts, so it cannot be clicked before a file has
        // been written.
        postButton.setEnabled(false);
        postButton.setOnClickListener(this);

        GlideApp.with(this).asBitmap().load(posterUri).withTransformation(new InstagramArtistInteractionTransformation(getActivity(), overlayText, interaction)).into(new BitmapImageViewTarget(coverImage) {
            @Override
            public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The bitmap is displayed before the file write, so the preview still appears if
                // the write fails.
                super.onResourceReady(resource, transition);
                // Save the rendered image so it can be shared via the FileProvider
                FileOutputStream fos = null;
                try {
                    File dir = new File(getActivity().getCacheDir(), "brag");
                    // mkdirs creates the brag folder if it is missing. When the folder or file
                    // already exists, these calls just return false, and the stream below
                    // overwrites the old file.
                    dir.mkdirs();
                    File file = new File(dir, "bragTemp.jpg");
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    // JPEG quality 100 gives the least compression. If compress returns false, or
                    // if any exception is caught below, the button stays disabled and the stack
                    // trace is printed.
                    if (resource.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        postButton.setEnabled(true);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on both the success and the failure paths, including when the stream
                    // could not be opened.
                    IO.close(fos);
                }
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        File cacheFile = new File(cachePath);
        // The authority string must match a FileProvider declared for the app, and the file must
        // lie under a path that provider exposes.
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.dalviza.melribex.fileprovider", cacheFile);
        getActivity().grantUriPermission("com.dalviza.melribex", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The URI travels as EXTRA_STREAM on the intent supplied by the caller, so the chosen
        // target app receives the image.
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(sharingIntent);
        dismiss();
    }
}
