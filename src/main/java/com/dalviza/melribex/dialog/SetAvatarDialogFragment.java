/*
 * Shows a one-time prompt asking a signed-in user without an avatar to set one, then sends them to
 * the profile photo screen. Each static entry point checks the user and its own shown-once
 * preference, creates the fragment with a type (0 for viewers, 1 for replies) and records that it
 * was shown. onCreate reads the type back, and onCreateView uses it to pick the description text.
 */
package com.dalviza.melribex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.ProfilePhotoActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.util.Prefs;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxDialogFragment;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class SetAvatarDialogFragment extends RxDialogFragment {

    public static void showForViewers(FragmentManager fm) {
        // Nothing happens when no user is signed in, the user already has an avatar, or this
        // prompt was already shown. The flag is set right after show, so the prompt counts as
        // shown even if it is dismissed.
        Optional.ofNullable(AuthApi.getCurrentUser())
                .filter((User u) -> !u.hasAvatar())
                .filter(u -> !Prefs.isSetAvatarAfterCreateShown())
                .ifPresent(u -> {
                    newInstance(0).show(fm, "SetAvatarDialogFragment");
                    Prefs.markSetAvatarAfterCreateShown();
                });
    }

    public static void showForReplies(FragmentManager fm) {
        Optional.ofNullable(AuthApi.getCurrentUser())
                .filter((User u) -> !u.hasAvatar())
                .filter(u -> !Prefs.isSetAvatarAfterCommentShown())
                .ifPresent(u -> {
                    newInstance(1).show(fm, "SetAvatarDialogFragment");
                    Prefs.markSetAvatarAfterCommentShown();
                });

    }

    /**
     * The type is kept in the arguments bundle, so it is restored when the system recreates the
     * fragment.
     */
    private static SetAvatarDialogFragment newInstance(int type) {
        SetAvatarDialogFragment frg = new SetAvatarDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        frg.setArguments(args);
        return frg;
    }

    @Bind(R.id.description)
    TextView descriptionView;

    @Bind(R.id.done)
    View doneButton;

    private int type = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MelribexDialogFragment);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, type stays 0, which selects the viewer text.
            type = args.getInt("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.dialog_fragment_set_avatar, container, false);
        ButterKnife.bind(this, ret);
        // Any other type leaves the layout's own text in place.
        if (type == 0) {
            descriptionView.setText(R.string.fg_string_set_avatar_for_more_viewer);
        } else if (type == 1) {
            descriptionView.setText(R.string.fg_string_set_avatar_for_more_reply);
        }

        // throttleFirst drops repeat taps within 250 ms, so a double tap cannot start the activity
        // twice. The subscription ends at DESTROY.
        RxView.clicks(doneButton)
                .throttleFirst(250L, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> {
                    // goto Profile Photo
                    getActivity().startActivity(new Intent(getActivity(), ProfilePhotoActivity.class));
                    dismiss();
                });

        return ret;
    }

}
