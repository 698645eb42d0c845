/*
 * Lets the user pick a profile picture and passes its URI on as a request parameter. Tapping the
 * avatar layout starts a PhotoEditLauncher with request code 200. onActivityResult stores or
 * clears the returned URI. onResume, which Android calls after delivering the result, then redraws
 * the picture through updateAvatar. addParams sends the URI as a string, or null when none was
 * chosen.
 */
package com.dalviza.melribex.activity.profile.prompt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.profile.PhotoEditLauncher;
import com.dalviza.melribex.images.ImageLoader;
import com.dalviza.melribex.request.RequestParams;

public class AvatarPromptFragment extends PromptFragment implements View.OnClickListener {
    ImageView avatarView;
    private ViewGroup avatarLayout;
    /**
     * Picked image: null until a photo edit returns Activity.RESULT_OK, and reset to null on
     * result code 100.
     */
    private Uri avatarUri;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_avatar_register_prompt, container, false);

        avatarView = (ImageView)root.findViewById(R.id.avatar);
        avatarView.setOnFocusChangeListener(new AvatarFocusListener(this));
        if (avatarView != null) {
            this.updateAvatar();
        }

        avatarLayout = (ViewGroup)root.findViewById(R.id.avatarLayout);
        if (avatarLayout != null) {
            avatarLayout.setOnClickListener(this);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.updateAvatar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200, the code passed to launch in onClick, is handled here. A result
        // of -1 is Activity.RESULT_OK, whose data carries the picked image URI.
        if (requestCode == 200) {
            if (resultCode == 100) {
                this.avatarUri = null;
            } else if (resultCode == -1) {
                this.avatarUri = data.getData();
            }
        }

    }

    @Override
    public final void addParams(RequestParams params) {
        // The key is put even when no image was picked, with a null value.
        if (this.avatarUri == null) {
            params.put("avatarUri", (String)null);
        } else {
            params.put("avatarUri", this.avatarUri.toString());
        }

    }

    /**
     * Shows the loaded image when a URI is set, otherwise the add-photo placeholder.
     */
    private void updateAvatar() {
        if (this.avatarUri != null) {
            ImageLoader.load(avatarView, this.avatarUri);
        } else {
            avatarView.setImageResource(R.drawable.fg_icon_add_profile_photo);
        }

    }

    @Override
    public void onClick(View view) {
        if (view == this.avatarLayout) {
            // The "register" option comes from the fragment tag parsed in onAttach. It only
            // changes the second label passed to the launcher, "EmailSignup" instead of
            // "EditPhoto"; the request code is 200 either way.
            if (this.fieldOptions.contains("register")) {
                (new PhotoEditLauncher(this.getActivity(), this, "Registration", "EmailSignup")).launch(200);
                return;
            }

            (new PhotoEditLauncher(this.getActivity(), this, "Registration", "EditPhoto")).launch(200);
        }

    }
}
