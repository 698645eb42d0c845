/*
 * Shows the signed-in user's profile as an editable form and saves it through a single
 * ModifyUserCommand run on the shared HttpClient. onCreate wires the views, reads the current user
 * from AuthApi and fills the form. The avatar comes back through onActivityResult and is held only
 * as a Uri until saving. The email-confirmation view runs its own RxJava chain, which may update
 * the email before sending a confirmation mail and records the stored address in originalEmail.
 * Saving reports each step in the loading dialog and, once finished, may ask about removing
 * existing followers before closing.
 */
package com.dalviza.melribex.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.ProfilePhotoActivity;
import com.dalviza.melribex.activity.follower.FollowerActivity;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.UserApi$$Lambda$7;
import com.dalviza.melribex.api.user.UserApi$$Lambda$8;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.client.command.ModifyUserCommand;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.LoadingDialog;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.FormTextFieldView;
import com.dalviza.melribex.view.Menus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditProfileActivity extends RxBaseActivity {
    /**
     * Snapshot of the current user taken in onCreate. The form is filled from it and back-press
     * change detection compares against it; it is not re-read after a save.
     */
    User user;
    private UserAvatarView avatarView;
    private FormTextFieldView fullNameField;
    private FormTextFieldView usernameField;
    private FormTextFieldView websiteField;
    private FormTextFieldView bioField;
    FormTextFieldView emailField;
    private FormTextFieldView phoneField;
    private Spinner genderSpinner;
    private View emailConfirmedView;
    /**
     * Avatar to save. Null means the user has none, Uri.EMPTY means the avatar should be removed,
     * and any other Uri is the picked or existing image. Only a Uri that IO treats as local is
     * uploaded.
     */
    private Uri avatarUri;
    private Switch privateProfileSwitch;
    private HttpClient httpClient;
    /**
     * Set only in onActivityResult, because the avatar has no text field for back-press detection
     * to compare.
     */
    private boolean avatarChanged = false;
    /**
     * Email taken to be stored on the server. It starts from the user in populateFields and moves
     * to the typed address once the confirmation flow updates it. A failure in that flow resets it
     * to the user's email.
     */
    String originalEmail = null;
    private FormTextFieldView updatePasswordField;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);
        configureActionBar(false, true);

        avatarView = (UserAvatarView) findViewById(R.id.avatar);
        fullNameField = (FormTextFieldView) findViewById(R.id.fullName);
        usernameField = (FormTextFieldView) findViewById(R.id.username);
        websiteField = (FormTextFieldView) findViewById(R.id.website);
        bioField = (FormTextFieldView) findViewById(R.id.bio);        
        updatePasswordField = (FormTextFieldView) findViewById(R.id.updatePassword);
        emailField = (FormTextFieldView) findViewById(R.id.emailAddress);
        phoneField = (FormTextFieldView) findViewById(R.id.phone);
        genderSpinner = (Spinner) findViewById(R.id.gender);
        emailConfirmedView = findViewById(R.id.emailConfirmed);
        privateProfileSwitch = (Switch) findViewById(R.id.privateProfileSwitch);
        this.httpClient = HttpClient.getInstance();

        // populateFields at the end of onCreate reads both user and avatarUri, so they must be set
        // here first.
        user = AuthApi.getCurrentUser();
        avatarUri = user.getAvatarUrl();

        // Updates the email first if it was edited, then sends a confirmation mail
        emailConfirmedView.setOnClickListener(view -> {
            // An empty address is rejected locally, without any request.
            if (emailField.editText.getText().toString().length() == 0 ) {
                Toasts.forResource(R.string.fg_string_err_you_must_enter_a_valid_email_address).show();
            } else {
                showLoading(getString(R.string.fg_string_sending));

                Observable.just(emailField.editText.getText().toString().equals(originalEmail))
                    .flatMap(isEmailSame -> isEmailSame
                        ? Observable.just(true)
                        : new UserApi().userService.updateEmail(emailField.editText.getText().toString())
                            .subscribeOn(Schedulers.io()).compose(AbstractApi$$Lambda$10.lambdaFactory$()).map(UserApi$$Lambda$7.lambdaFactory$())
                    )
                    .filter(success -> (Boolean) success)
                    .doOnNext(success -> {
                        // The server now holds this address, so back-press detection stops
                        // treating it as an edit.
                        originalEmail = emailField.editText.getText().toString();
                    })
                    .flatMap(emailChanged -> new UserApi().userService.sendConfirmationEmail()
                        .subscribeOn(Schedulers.io()).compose(AbstractApi$$Lambda$10.lambdaFactory$()).map(UserApi$$Lambda$8.lambdaFactory$()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // The loading dialog is left for the completion handler, which runs after
                        // this success.
                        Toasts.forResource(R.string.fg_string_sent).show();
                    }, throwable -> {
                        // A failure in either the update or the mail restores the baseline to the
                        // user's stored email, so the typed address still counts as a change on
                        // back press.
                        originalEmail = user.getEmail();
                        Toasts.forResource(R.string.fg_string_err_you_must_enter_a_valid_email_address).show();
                        hideLoadingDialog();
                    }, () -> {
                        hideLoadingDialog();
                    });
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ProfilePhotoActivity.start(EditProfileActivity.this, "EditProfile", "EditPhoto");
            }
        });

        updatePasswordField.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ChangePasswordActivity.start(EditProfileActivity.this);
            }
        });

        populateFields();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Menus.setItemVisible(menu, R.id.menu_item_accept, true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        KeyboardUtil.hideKeyboard(fullNameField.editText);

        // Only the avatar flag and the six text fields are compared; the gender spinner and
        // privacy switch are not. The email is compared against originalEmail rather than the user
        // snapshot, so an address already stored by the confirmation flow is not counted as a
        // change.
        boolean changeDetected = avatarChanged
            || Strings.compareNullSafe(fullNameField.editText.getText().toString(), user.getName()) != 0
            || Strings.compareNullSafe(usernameField.editText.getText().toString(), user.getUsername()) != 0
            || Strings.compareNullSafe(websiteField.editText.getText().toString(), user.getWebsiteUrl()) != 0
            || Strings.compareNullSafe(bioField.editText.getText().toString(), user.getBio()) != 0
            || Strings.compareNullSafe(emailField.editText.getText().toString(), originalEmail) != 0
            || Strings.compareNullSafe(phoneField.editText.getText().toString(), user.getPhoneNumber()) != 0;

        if (changeDetected) {
            // Save runs the full save path, which closes the screen only after a successful
            // finish. Discard leaves through the normal back handling.
            Dialogs.createConfirmDialog(
                this,
                getString(R.string.fg_string_change_detected),
                getString(R.string.fg_string_save_or_discard),
                R.string.fg_string_save,
                R.string.fg_string_discard,
                (dialog, which) -> saveProfile(),
                (dialog, which) -> super.onBackPressed()
            );
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final boolean handleAccept() {
        KeyboardUtil.hideKeyboard(usernameField);
        saveProfile();
        return true;
    }

    /**
     * Checks the required fields, then sends every field in one command. The callbacks update the
     * dialog message for each step and store each returned user in AuthApi. The gender value is
     * read from a string array at the spinner position, so that array must keep the order
     * populateFields uses: female at 0, male at 1, anything else at 2.
     */
    final void saveProfile() {
        KeyboardUtil.hideKeyboard(usernameField);

        // Get the string associated with the gender being set
        final String gender = getResources().getStringArray(R.array.fg_string_platform_gender_values)[genderSpinner.getSelectedItemPosition()];

        // Username, full name and email are required. If Strings.isEmpty reports any of them, the
        // method stops here with a toast and shows no loading dialog.
        if (   Strings.isEmpty(usernameField.editText.getText().toString())
            || Strings.isEmpty(fullNameField.editText.getText().toString())
            || Strings.isEmpty(emailField.editText.getText().toString())) {
            Toasts.forResource(R.string.fg_String_required_field_missing).show();
            return;
        }

        showLoading(getString(R.string.fg_string_please_wait));

        final ModifyUserCommand command = new ModifyUserCommand();
        command.bio = bioField.editText.getText().toString();
        command.email = emailField.editText.getText().toString();
        command.gender = gender;
        command.name = fullNameField.editText.getText().toString();
        command.phoneNumber = phoneField.editText.getText().toString();
        command.username = usernameField.editText.getText().toString();
        command.websiteUrl = websiteField.editText.getText().toString();
        // Example: a Uri picked from the device becomes avatarFile with removeAvatar false.
        // Uri.EMPTY sends no file and sets removeAvatar true. A Uri that IO does not treat as
        // local sends neither, leaving the avatar as it is.
        command.avatarFile = IO.isLocalFile(avatarUri) ? IO.toFile(avatarUri) : null;
        command.removeAvatar = Uri.EMPTY.equals(avatarUri);
        // The privacy state is sent on every save as either PRIVATE or PUBLIC.
        command.status = privateProfileSwitch.isChecked() ? "PRIVATE" : "PUBLIC";
        command.callbacks = new ModifyUserCommand.Callbacks() {
            // Per-save state. A new callbacks object is built for each save, so these flags start
            // false every time.
            boolean hasError = false;
            boolean becamePrivate = false;

            // Each update callback replaces the dialog message and stores the returned user
            // through AuthApi. This is why onFinish reads the follower count from AuthApi rather
            // than from the snapshot.
            @Override public void onUpdateProfile(final User result) {
                showLoading(getString(R.string.fg_string_updated_profile));
                AuthApi.updateUser(result);
            }

            @Override public void onUpdateEmail(final User result) {
                showLoading(getString(R.string.fg_string_updated_email));
                AuthApi.updateUser(result);
            }

            @Override public void onUpdateUsername(final User result) {
                showLoading(getString(R.string.fg_string_updated_username));
                AuthApi.updateUser(result);
            }

            @Override public void onUpdateAvatar(final User result) {
                showLoading(getString(R.string.fg_string_updated_avatar));
                AuthApi.updateUser(result);
            }

            @Override public void onAvatarUploadProgress(final long totalBytes, final long bytesWritten) {
                // Switches the same dialog to byte progress, using totalBytes as the maximum and
                // bytesWritten as the position.
                showLoading(getString(R.string.fg_string_uploading_avatar)).setMax((int)totalBytes).setProgress((int)bytesWritten);
            }

            // Shows its own dialog and sets hasError, so onFinish keeps the screen open for
            // correction.
            @Override public void onUsernameTaken() {
                Dialogs.createMessageDialog(EditProfileActivity.this, getString(R.string.fg_string_username_taken));
                hasError = true;
            }

            @Override public void onInvalidEmail() {
                Dialogs.createMessageDialog(EditProfileActivity.this, getString(R.string.fg_string_err_you_must_enter_a_valid_email_address));
                hasError = true;
            }

            @Override public void onUpdateProfileStatus(final User result) {
                // Records whether the returned user is private. onFinish uses this to decide
                // whether to offer the follower prompt.
                becamePrivate = Users.isPrivate(result);
            }

            @Override public void onFinish(final boolean success) {
                hideLoadingDialog();
                if (!success || hasError) {
                    return; // Let errors pass
                }

                // Example: if becamePrivate is true and there are 3 followers, the prompt appears.
                // With 0 followers, or a profile that stays public, the screen simply closes.
                final long followerCount = AuthApi.getCurrentUser().getCounts().getFollowers();
                if (becamePrivate && followerCount > 0) {
                    new AlertDialog.Builder(EditProfileActivity.this)
                        .setMessage(R.string.fg_string_remove_existing_followers)
                        .setPositiveButton(R.string.fg_string_yes, new DialogInterface.OnClickListener() {
                            @Override public void onClick(final DialogInterface dialog, final int which) {
                                // Both answers finish this screen; yes first opens the follower
                                // screen for the current user.
                                FollowerActivity.start(EditProfileActivity.this, 2, AuthApi.getCurrentUser());
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.fg_string_no, new DialogInterface.OnClickListener() {
                            @Override public void onClick(final DialogInterface dialog, final int which) {
                                finish();
                            }
                        }).show();
                } else {
                    finish();
                }
            }

            final @Override public void handleError(final Throwable e) {
                final String generalErrorMessage = getString(R.string.fg_string_error);
                // Falls back to the generic error text when the exception has no message.
                final String errorMessage = Strings.isEmpty(e.getMessage()) ? generalErrorMessage : e.getMessage();
                Dialogs.createMessageDialog(EditProfileActivity.this, errorMessage);
            }
        };
        this.httpClient.executeAsync((HttpCommand) command);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the view shows any avatar picked meanwhile. A
        // null Uri hands the view no user.
        if (avatarUri == null) {
            avatarView.setUser(null);
        } else {
            avatarView.setAvatarUri(avatarUri);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes leave the avatar and avatarChanged untouched.
        if (resultCode != RESULT_CANCELED && requestCode == 14534) {
            avatarChanged = true;
            // Result code 100 or a missing result clears the avatar
            if (resultCode == 100 || data == null || data.getData() == null) {
                avatarUri = Uri.EMPTY;
            } else {
                avatarUri = data.getData();
            }
            // Only the avatar is refreshed, so text typed before picking a photo is kept.
            avatarView.setAvatarUri(avatarUri);
        }
    }

    private LoadingDialog showLoading(final String message) {
        // Configures the loading dialog as indeterminate and uncancelable with the given message,
        // then returns it so the upload callback can set progress.
        return getLoadingDialog().setIndeterminate(true).makeUncancelable().setMessage2(message);
    }

    private void populateFields() {
        avatarView.setUser(user);
        fullNameField.setText(user.getName());
        usernameField.setText(user.getUsername());
        websiteField.setText(user.getWebsiteUrl());
        bioField.setText(user.getBio());
        originalEmail = user.getEmail();
        emailField.setText(user.getEmail());
        phoneField.setText(user.getPhoneNumber());

        // The confirmation view is shown only while the email is unconfirmed.
        emailConfirmedView.setVisibility(user.getEmailConfirmed() ? View.GONE : View.VISIBLE);

        // Gender is matched ignoring case. Any other value, including an empty string, selects the
        // third entry.
        if (user.getGender().equalsIgnoreCase("female")) {
            genderSpinner.setSelection(0);
        } else if (user.getGender().equalsIgnoreCase("male")) {
            genderSpinner.setSelection(1);
        } else {
            genderSpinner.setSelection(2);
        }

        privateProfileSwitch.setChecked(Users.isPrivate(user));
    }
}
