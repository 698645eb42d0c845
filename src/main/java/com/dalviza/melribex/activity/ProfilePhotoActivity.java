/*
 * Lets the user set a profile photo from the gallery, Facebook or Twitter, or remove it, and
 * returns the chosen image URI as the activity result. Each source ends in loadImage, which
 * downloads or copies the picture into a temporary cache file and hands it to
 * ScaleAndCropActivity. A result under request code 4 that carries an image URI becomes avatarUri
 * and is also set on the current user. Request 1 is the gallery pick, request 3 the
 * TwitterAuthActivity sign-in, and any other code goes to FacebookApi. onResume and
 * onPrepareOptionsMenu use getCurrentAvatarUri to switch the delete button, the status message and
 * the Done and Skip items.
 */
package com.dalviza.melribex.activity;

import com.dalviza.melribex.concurrent.LoadProgress;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.TwitterAuthActivity;
import com.dalviza.melribex.activity.profile.ScaleAndCropActivity;
import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.concurrent.DownloadParams;
import com.dalviza.melribex.concurrent.HttpDownloadTask;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.events.registration.ProfilePhotoCompletedEvent;
import com.dalviza.melribex.tw.TwitterClient;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.view.StatusMessageView;
import com.facebook.Profile;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;

public class ProfilePhotoActivity extends RxBaseActivity implements View.OnClickListener {
    /**
     * The intent carries the caller's tracking category and action plus the "red" toolbar style.
     * It is started for a result with request code 14534, and an unresolvable intent is silently
     * ignored.
     */
    public static void start(final Activity fromActivity, final String cameFromCategory, final String cameFromAction) {
        Intent intent = new Intent(fromActivity, ProfilePhotoActivity.class);
        intent.putExtra("EXTRA_TRACKING_CATEGORY", cameFromCategory);
        intent.putExtra("EXTRA_TRACKING_ACTION", cameFromAction);
        intent.putExtra("EXTRA_TOOL_BAR_STYLE", "red");
        Activities.startActivityForResult(fromActivity, intent, 14534);
    }

    private enum AppBarStyle {
        Red,
        White
    }

    /**
     * Set only by a request 4 result and cleared only by confirming delete. handleDone, handleSkip
     * and finishWithResult return it as the result data.
     */
    @Nullable
    Uri avatarUri;
    UserAvatarView avatarView;
    private View importFacebookButton;
    private View importTwitterButton;
    private View chooseLibraryButton;
    Button deleteButton;
    StatusMessageView statusMessage;
    private FacebookApi facebookApi;
    private User user;
    private AppBarStyle appBarStyle;
    // Where the current photo came from, reported when the user is done.
    String source;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_photo_activity);

        // Any other value, including a missing extra, selects the White style.
        final String appBarStyle = getIntent().getStringExtra("EXTRA_TOOL_BAR_STYLE");
        if ("red".equals(appBarStyle)) {
            this.appBarStyle = AppBarStyle.Red;
        } else {
            this.appBarStyle = AppBarStyle.White;
        }

        LayoutInflater layoutInflater = LayoutInflater.class.cast(getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        // The toolbar layout is inflated into its container before configureActionBar runs.
        layoutInflater.inflate(R.layout.fg_tool_bar, ViewGroup.class.cast(findViewById(R.id.fg_app_bar_container)));

        configureActionBar(false, this.appBarStyle == AppBarStyle.Red);
        setTitle(R.string.fg_string_set_profile_photo);

        avatarView = (UserAvatarView) findViewById(R.id.avatar);
        importFacebookButton = findViewById(R.id.import_from_facebook_button);
        importTwitterButton = findViewById(R.id.import_from_twitter_button);
        chooseLibraryButton = findViewById(R.id.choose_from_library_button);
        deleteButton = (Button) findViewById(R.id.delete_button);
        statusMessage = (StatusMessageView) findViewById(R.id.status_message);

        avatarView.setOnClickListener(this);
        importFacebookButton.setOnClickListener(this);
        importTwitterButton.setOnClickListener(this);
        chooseLibraryButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        facebookApi = new FacebookApi();

        final TextView importFacebookButtonText = TextView.class.cast(findViewById(R.id.import_from_facebook_button_text));
        final TextView importTwitterButtonText = TextView.class.cast(findViewById(R.id.import_from_twitter_button_text));
        final TextView chooseLibraryButtonText = TextView.class.cast(findViewById(R.id.choose_from_library_button_text));

        Graphics.tintCompoundDrawables(importFacebookButtonText, Color.WHITE);
        Graphics.tintCompoundDrawables(importTwitterButtonText, Color.WHITE);
        Graphics.tintCompoundDrawables(chooseLibraryButtonText, Color.WHITE);

        // The status message also acts as a shortcut to the gallery picker through onClick.
        statusMessage.setNeutralStatus(R.string.fg_string_add_a_profile_photo);
        statusMessage.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The spinner is hidden on every resume, so one left showing by an import begun before
        // leaving the screen is cleared on return.
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        // The user is reloaded on each resume so getCurrentAvatarUri reflects the latest avatar.
        // With no avatar, the status prompt shows and the delete button hides.
        user = AuthApi.getCurrentUser();
        Uri currentAvatarUri = getCurrentAvatarUri();
        if (currentAvatarUri == null) {
            avatarView.setUser(null);
            deleteButton.setVisibility(View.GONE);
            statusMessage.setVisibility(View.VISIBLE);
        } else {
            avatarView.setAvatarUri(currentAvatarUri);
            deleteButton.setVisibility(View.VISIBLE);
            statusMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The Red style always shows Done and leaves Skip as the menu defines it. The White style
        // shows only Skip while there is no photo and only Done once one exists.
        if (appBarStyle == AppBarStyle.Red) {
            Menus.setVisible(menu, R.id.menu_item_done, true);
        } else {
            if (getCurrentAvatarUri() == null) {
                Menus.setVisible(menu, R.id.menu_item_done, false);
                Menus.setVisible(menu, R.id.menu_item_skip, true);
            } else {
                Menus.setVisible(menu, R.id.menu_item_done, true);
                Menus.setVisible(menu, R.id.menu_item_skip, false);
            }
        }

        return true;
    }

    @Override
    public final boolean handleDone() {
        // source stays null if no photo was loaded during this visit.
        new ProfilePhotoCompletedEvent().setProfilePhotoSource(source).send();
        finishWithResult(Activity.RESULT_OK, avatarUri);
        return true;
    }

    @Override
    public final boolean handleSkip() {
        // Skip is reported as the source, but avatarUri is still returned, so a photo set earlier
        // in the visit still reaches the caller.
        new ProfilePhotoCompletedEvent().setProfilePhotoSource("Skip").send();
        finishWithResult(Activity.RESULT_OK, avatarUri);
        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped before the switch, including those meant for FacebookApi.
        if (resultCode != RESULT_CANCELED) switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    source = "Library";
                    // A picked gallery image normally arrives as a content URI, which loadImage
                    // copies directly.
                    loadImage(data.getDataString());
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // false keeps a second sign-in screen from opening if no token was stored.
                    importFromTwitter(false);
                }
                break;

            case 4:
                if (data != null) {
                    final Uri imageUri = data.getData();
                    if (imageUri != null) {
                        // Rebuilding the menu lets onPrepareOptionsMenu swap Skip for Done now
                        // that a photo exists.
                        invalidateOptionsMenu();
                        avatarUri = imageUri;

                        User currentUser = AuthApi.getCurrentUser();
                        if (currentUser != null) {
                            currentUser.setAvatarUrl(avatarUri);
                        }
                    }
                }
                break;

            default:
                // Other request codes belong to the Facebook login flow.
                facebookApi.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithResult(RESULT_CANCELED, null);
    }

    /**
     * With a Facebook access token it waits for the profile to load, otherwise it uses the
     * current-profile stream. The subscription ends when the activity is destroyed and runs on the
     * io scheduler. The emitted value is ignored: the profile is read again from FacebookApi, and
     * a missing profile shows an error instead of loading a 512 by 512 picture.
     */
    final void loadFacebookProfilePhoto() {
        FacebookApi.currentAccessToken()
                .map(facebookApi::waitUntilProfileLoaded)
                .orElseGet(FacebookApi::getCurrentProfile)
              .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(Schedulers.io())
                .compose(errorLoggingTransformer())
                .subscribe(o -> {
                    source = "Facebook";
                    Profile fbprofile = FacebookApi.currentProfile().orElse(null);
                    if (fbprofile != null) {
                        loadImage(fbprofile.getProfilePictureUri(512, 512).toString());
                    } else {
                        Dialogs.createMessageDialogByResId(this, R.string.fg_string_an_unexpected_error);
                    }
                });
    }

    /**
     * With a stored token it shows the spinner and looks up the stored screen name, and the user's
     * original-size image goes to loadImage. An exception does nothing here, so the spinner stays
     * until onResume or a later load hides it. Without a token and with startActivityIfNeeded, it
     * opens TwitterAuthActivity under request 3, whose RESULT_OK calls back here with false.
     */
    private void importFromTwitter(final boolean startActivityIfNeeded) {

        if (Prefs.hasTwitterAccessToken()) {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            TwitterClient.createTwitter(new TwitterAdapter() {
                @Override
                public void gotUserDetail(final twitter4j.User user) {
                    ProfilePhotoActivity.this.source = "Twitter";
                    loadImage(user.getOriginalProfileImageURL());
                }

                @Override
                public void onException(final TwitterException te, final TwitterMethod method) {

                }
            }).showUser(Prefs.getTwitterUserName());
        } else if (startActivityIfNeeded) {
            Activities.startActivityForResult(this, new Intent(this, TwitterAuthActivity.class), 3);
        }
    }

    private void loadImage(final String url) {
        final Uri uri = Uri.parse(url);
        final File tempFile = Storage.createTempCacheFile();
        if (uri.getScheme().startsWith("http")) {
            HttpDownloadTask downloadTask = new HttpDownloadTask(this) {
                @Override
                protected void onProgressUpdate(final LoadProgress... values) {
                }

                @Override
                public final void onFilesDownloaded(final File[] files) {
                    for (File file : files) {
                        // ownerOnly is false, so each downloaded file becomes readable by all, not
                        // only by the owner.
                        file.setReadable(true, false);
                    }
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    ScaleAndCropActivity.start(ProfilePhotoActivity.this, tempFile);
                }

                @Override
                public final void onDownloadFailed() {
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    Dialogs.createMessageDialogByResId(ProfilePhotoActivity.this, R.string.fg_string_error_network);
                }
            };

            DownloadParams params = DownloadParams.create();
            params.url = url;
            params.file = tempFile;
            downloadTask.execute(params);

        } else if (url.startsWith("content") || uri.getScheme().startsWith("file")) {
            try {
                // Any Throwable from the copy or from starting the crop screen becomes the generic
                // error dialog.
                IO.copy(Uri.parse(url), tempFile);
                ScaleAndCropActivity.start(this, tempFile);
            } catch (final Throwable e) {
                Dialogs.createMessageDialogByResId(this, R.string.fg_string_an_unexpected_error);
            }
        } else {
            Dialogs.createMessageDialogByResId(this, R.string.fg_string_an_unexpected_error);
        }
    }

    private void finishWithResult(final int resultCode, final Uri uri) {
        // Result data is attached only when there is a URI; otherwise only the code is set.
        if (uri != null) {
            setResult(resultCode, new Intent().setData(uri));
        } else {
            setResult(resultCode);
        }
        finish();
    }

    @Override
    public void onClick(final View v) {

        // Tapping an existing photo sends it back through the crop flow. Without a photo,
        // execution falls through to the gallery branch below, which also lists avatarView.
        if (v == avatarView) {
            final Uri currentAvatarUri = getCurrentAvatarUri();
            if (currentAvatarUri != null) {
                loadImage(currentAvatarUri.toString());
                return;
            }
        }

        if (v == importFacebookButton) {
            // The spinner is shown before either path; a login that does not succeed leaves it for
            // onResume to hide.
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            if (Prefs.hasFbAccessToken()) {
                loadFacebookProfilePhoto();
            } else {
                facebookApi.loginWithReadPermissions(this)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(errorLoggingTransformer())
                        .subscribe(loginEvent -> {
                            if (loginEvent.isLoggedIn()) {
                                // Saving the token lets later taps skip the login and go straight
                                // to loadFacebookProfilePhoto.
                                Prefs.setFbAccessToken(loginEvent.loginResult.getAccessToken().getToken());
                                loadFacebookProfilePhoto();
                            }
                        });

            }
        } else if (v == importTwitterButton) {
            importFromTwitter(true);
        } else if (v == chooseLibraryButton || v == statusMessage || v == avatarView) {
            // The gallery pick uses request 1. If no app can resolve the intent, an explanatory
            // dialog appears.
            if (!Activities.startActivityForResult(this, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1)) {
                new AlertDialog.Builder(this).setMessage(R.string.fg_string_no_gallery_app).setPositiveButton(R.string.fg_string_ok, null).show();
            }
        } else if (v == deleteButton) {
            new AlertDialog.Builder(this).setMessage(R.string.fg_string_are_you_sure).setNegativeButton(R.string.fg_string_no, null).setPositiveButton(R.string.fg_string_yes, (dialog, which) -> {
                // Only Yes resets the avatar view, the delete button, the status message and the
                // menu. avatarUri is cleared only when Yes is pressed.
                avatarView.setUser(null);
                deleteButton.setVisibility(View.GONE);
                statusMessage.setVisibility(View.VISIBLE);
                avatarUri = null;
                // The current user's avatar is cleared as well, because getCurrentAvatarUri
                // prefers the user's value and would otherwise still report a photo.
                User currentUser = AuthApi.getCurrentUser();
                if (currentUser != null) {
                    currentUser.setAvatarUrl(avatarUri);
                }
                invalidateOptionsMenu();
            }).show();
        }
    }

    @Nullable
    private Uri getCurrentAvatarUri() {
        // The loaded user's avatar URL wins even when it is null; avatarUri is used only while no
        // user is loaded. For example, a user with no avatar and a set avatarUri yields null.
        return (user == null) ? avatarUri : user.getAvatarUrl();
    }

    @Override
    public final boolean shouldTrackEvent() {
        return false;
    }

}
