/*
 * Runs the last step of creating a video: the user adds a caption, picks public or private
 * posting, tags people, saves to the device and shares to other apps. onCreate wires the done
 * button, the tag button and the switches to the flags uploadToMelribex, privateVisibility and
 * saveToDevice. The done handler reads those flags to choose between rendering to the device,
 * uploading as a link, or just finishing. bindMelribex receives the creation, fills the caption
 * and tag text, sets creationMelribex (which setPrivateVisibility and the share paths rely on) and
 * builds the quick-share slots once. onPause cancels a running render and passes a running upload
 * on to UploadService.
 */
package com.dalviza.melribex.activity.share;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.contacts.Contact;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexStatus;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.creation.AddMomentsActivity;
import com.dalviza.melribex.creation.AddMomentsActivityV2;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.creation.FinalizeCreationMelribexActivity;
import com.dalviza.melribex.creation.PeopleTaggingActivity;
import com.dalviza.melribex.creation.finalize.UploadService;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.ShareMelribexDialog;
import com.dalviza.melribex.metrics.events.creation.ActivityPausedWhileRenderingEvent;
import com.dalviza.melribex.metrics.events.creation.ActivityPausedWhileUploadingEvent;
import com.dalviza.melribex.metrics.events.creation.MelribexCreatedEvent;
import com.dalviza.melribex.metrics.events.creation.PostCompletedEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexShareEvent;
import com.dalviza.melribex.share.TranscodeCroppedVideoActivity;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.view.RichEditText;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorOnBackpressureBuffer;

public class FinishMelribexActivity extends FinalizeCreationMelribexActivity {

	@Bind(R.id.done_button) TextView doneButton;

	@Bind(R.id.caption_edit_text) RichEditText captionEditText;
	/**
	 * Output path for the device copy. It is read again on every onResume and used by postMelribex
	 * as the render target.
	 */
	String videoFilePath;
	@Bind(R.id.visibility_options) View visibilityOptions;
	@Bind(R.id.public_option) AppCompatRadioButton publicOption;
	@Bind(R.id.private_option) AppCompatRadioButton privateOption;
	@Bind(R.id.tagPeopleButton) View tagPeopleButton;
	@Bind(R.id.tagPeopleText) TextView tagPeopleText;
	@Bind(R.id.uploadToMelribexSwitch) Switch uploadToMelribexSwitch;
	@Bind(R.id.other_apps_heading) View otherAppsHeading;
	@Bind(R.id.saveToDeviceSwitch) Switch saveToDeviceSwitch;
	@Bind(R.id.shareOptions) View shareOptions;
	@Bind(R.id.shareOptionAppZeroIcon) ImageView shareOptionAppZeroIcon;
	@Bind(R.id.shareOptionAppOneIcon) ImageView shareOptionAppOneIcon;
	@Bind(R.id.shareOptionAppTwoIcon) ImageView shareOptionAppTwoIcon;
	@Bind(R.id.shareOptionMoreIcon) ImageView shareOptionMoreIcon;
	@Bind(R.id.shareOptionAppZeroText) TextView shareOptionAppZeroText;
	@Bind(R.id.shareOptionAppOneText) TextView shareOptionAppOneText;
	@Bind(R.id.shareOptionAppTwoText) TextView shareOptionAppTwoText;
	/**
	 * Full destination list, built once in bindMelribex. The more dialog gets this list as is,
	 * while the three quick slots use a reordered copy.
	 */
	List<MelribexShareHelper.ShareDestination> shareDestinations;

	/**
	 * Built up across the screen's handlers and logged from the done button paths.
	 */
	PostCompletedEvent postCompletedEvent;
	boolean uploadToMelribex;
	boolean privateVisibility;
	/**
	 * saveToDevice is the user's switch choice. savedToDevice is set only from a render result and
	 * survives recreation through the saved state.
	 */
	boolean saveToDevice;
	boolean savedToDevice;
	/**
	 * Keeps logMelribexCreated to one event per activity instance. It is reset in onCreate and not
	 * saved in the state, so a recreated activity can log again.
	 */
	private boolean melribexCreatedLogged;
	/**
	 * Set only from the tagging result in onActivityResult.
	 */
	private boolean hasTaggedPeople;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_melribex);
		ButterKnife.bind(this);
		setupToolbar(false, true);
		setTitle(R.string.fg_string_share);

		// Defaults are upload on, public and save to device, matching the initial
		// PostCompletedEvent values below.
		melribexCreatedLogged = false;
		saveToDevice = true;
		uploadToMelribex = true;
		privateVisibility = false;

		postCompletedEvent = new PostCompletedEvent()
				.setSaveToDevice(true)
				.setHasCaption(false)
				.setUploadType("No Upload")
				.setMoreOptionsClicked(false);

		// Done button events, kept until destroy and handled on the main thread.
		RxView.a(doneButton)
				.a(bindUntilEvent(ActivityEvent.DESTROY))
				.a(AndroidSchedulers.mainThread())
				.c(o -> {
					KeyboardUtil.hideKeyboard(captionEditText);
					// Case 1: no upload and nothing saved yet. With the save switch on, the device
					// render starts at once. Otherwise the save, discard or cancel dialog is
					// shown. The dialog is built either way but only shown in the else branch.
					if (!uploadToMelribex && !savedToDevice) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(this).b(R.string.fg_save_to_device_prompt);
						builder.a(R.string.fg_save_to_device, (dialog, which) -> {
							dialog.dismiss();
							postCompletedEvent.log();
							postMelribex(false);
						});

						builder.b(R.string.fg_string_discard, (dialog, which) -> {
							postCompletedEvent.log();
							finishCreation(false);
						});
						builder.c(R.string.fg_string_cancel, (dialogInterface, i) -> dialogInterface.cancel());
						if (saveToDevice) {
							postCompletedEvent.log();
							postMelribex(false);
						} else {
							builder.c();
						}
					} else if (uploadToMelribex) {
						if (creationMelribex.isInCloud()) {
							finishCreation(true);
						} else {
							postCompletedEvent.setUploadType(privateVisibility ? "Private" : "Public");
							if (saveToDevice) {
								postMelribex(true);
							} else {
								subscribeUploadEvents();
								// subscribeUploadEvents stops early with a message when the
								// caption is over 100 characters, and that does not stop this
								// handler, so the same limit is checked again before shareAsLink.
								if (captionEditText.getText().length() <= 100) {
									shareAsLink();
								}
							}
							postCompletedEvent.log();
						}
					} else {
						// Case 3: no upload and already saved to the device, so there is nothing
						// left to do.
						finishCreation(false);
					}
				});

		// Tag button events are mapped to the current creation and dropped when it is absent. The
		// typed caption is saved first so it is still there when this screen comes back. The
		// tagging screen's result comes back through onActivityResult.
		RxView.a(tagPeopleButton)
				.a(bindUntilEvent(ActivityEvent.DESTROY))
				.a(OperatorOnBackpressureBuffer.instance())
				.a(AndroidSchedulers.mainThread())
				.f(v -> creationMelribexOptional)
				.d(Optional::isPresent)
				.f(Optional::get)
				.c(melribex -> {
					melribex.setCaption(new RichText(captionEditText.getText().toString()));
					creationMelribexStore.save(melribex);
					PeopleTaggingActivity.start(this, melribex.getUserTags(), melribex.getContactTags());
				});

		saveToDeviceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			saveToDevice = isChecked;
			postCompletedEvent.setSaveToDevice(saveToDevice);
		});

		publicOption.setOnClickListener(v -> setPrivateVisibility(false));
		privateOption.setOnClickListener(v -> setPrivateVisibility(true));

		// Turning upload off also marks the creation HIDDEN and always shows the other-app share
		// options. Turning it on shows them only when the share options test is enabled.
		uploadToMelribexSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			KeyboardUtil.hideKeyboard(captionEditText);
			uploadToMelribex = isChecked;
			if (isChecked) {
				captionEditText.setVisibility(View.VISIBLE);
				visibilityOptions.setVisibility(View.VISIBLE);
				tagPeopleButton.setVisibility(View.VISIBLE);
				if (ABTest.isShareOptionsEnabled()) {
					shareOptions.setVisibility(View.VISIBLE);
					otherAppsHeading.setVisibility(View.VISIBLE);
				} else {
					shareOptions.setVisibility(View.GONE);
					otherAppsHeading.setVisibility(View.GONE);
				}
			} else {
				creationMelribex.setStatus(MelribexStatus.HIDDEN);
				captionEditText.setVisibility(View.GONE);
				visibilityOptions.setVisibility(View.GONE);
				tagPeopleButton.setVisibility(View.GONE);
				shareOptions.setVisibility(View.VISIBLE);
				otherAppsHeading.setVisibility(View.VISIBLE);
			}
			KeyboardUtil.hideKeyboard(captionEditText);
		});

		// Runs after the listeners are set. The saved-to-device state may come from the bundle or
		// from a helper state bundle.
		restoreState(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so postMelribex always renders to the current saved-video
		// file.
		videoFilePath = Storage.getSavedVideoFile().getAbsolutePath();
		// setChecked fires the switch listener only when the state changes. The branches below set
		// the same views again so the screen matches the flag either way.
		uploadToMelribexSwitch.setChecked(uploadToMelribex);
		if (uploadToMelribexSwitch.isChecked()) {
			captionEditText.setVisibility(View.VISIBLE);
			setPrivateVisibility(privateVisibility);
		} else {
			captionEditText.setVisibility(View.GONE);
			visibilityOptions.setVisibility(View.GONE);
			tagPeopleButton.setVisibility(View.GONE);
			doneButton.setText(getString(R.string.fg_string_done));
			KeyboardUtil.hideKeyboard(captionEditText);
		}
	}

	@Override protected void onStart() {
		super.onStart();
		// Without read access to external storage this screen cannot continue. It closes and
		// reopens the add-moments screen (V1 or V2 per the test), with CLEAR_TOP.
		if (!PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			finish();
			Activities.startWithAnimation((Context) this, new Intent(getApplicationContext(), ABTest.isAddMomentsV2Enabled() ? AddMomentsActivityV2.class : AddMomentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), R.anim.fg_slide_in_from_bottom);
		}
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in restoreState. Only savedToDevice is kept. The other
		// flags return to their onCreate defaults after recreation.
		outState.putBoolean("savedFlipToDevice", savedToDevice);
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Opaque black in ARGB.
		setToolbarTint(0xFF000000);

		return true;
	}

	@Override protected void onPause() {
		super.onPause();
		dismissProgressDialog();
		// The trackers are released on every pause, whether or not work is running.
		releaseRenderTracker();
		releaseUploadTracker();
		// A render is cancelled outright: its subscription is dropped and the in-progress flag
		// cleared, so coming back requires a new render. An upload is not cancelled here; it is
		// handed to UploadService instead.
		if (renderInProgress.get()) {
			progressCanShow = false;
			if (renderJob != null) {
				renderJob.unsubscribe();
				renderJob = null;
			}
			renderInProgress.compareAndSet(true, false);
			new ActivityPausedWhileRenderingEvent().log();
		}

		if (uploadInProgress.get()) {
			new ActivityPausedWhileUploadingEvent().log();
			UploadService.start(this);
		}
	}

	@Override public void onBackPressed() {
		// Once a Melribex result exists, Back ends the creation flow instead of going back a
		// step.
		if (melribex != null) {
			finishCreation(true);
		} else {
			// Keeps the typed caption in the store before going back to the previous screen.
			creationMelribexOptional.ifPresent((final CreationMelribex melribex) -> {
				melribex.setCaption(new RichText(captionEditText.getText().toString()));
				creationMelribexStore.save(melribex);
			});
			KeyboardUtil.hideKeyboard(captionEditText);
			super.onBackPressed();
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// request code of the people tagging screen
			if (requestCode == 420) {
				final Contact[] contacts = Bundles.getParcelableArray(data.getExtras(), Contact.class, PeopleTaggingActivity.EXTRA_CONTACTS);
				final User[] users = Bundles.getParcelableArray(data.getExtras(), User.class, PeopleTaggingActivity.EXTRA_USERS);
				// Tagged means at least one contact or user came back. An empty result clears the
				// flag but does not undo an earlier switch to public.
				if (contacts.length > 0 || users.length > 0) {
					hasTaggedPeople = true;
				} else {
					hasTaggedPeople = false;
				}
				if (hasTaggedPeople) {
					// ensure visibility is public if people have been tagged
					uploadToMelribex = true;
					privateVisibility = false;
					uploadToMelribexSwitch.setChecked(uploadToMelribex);
					privateOption.setChecked(privateVisibility);
					publicOption.setChecked(!privateVisibility);
					visibilityOptions.invalidate();
					visibilityOptions.setVisibility(View.VISIBLE);
				}
				// The tag arrays from the result replace the creation's tags in the store,
				// including when both are empty.
				creationMelribexStore.flipagrams.a(OperatorAsObservable.instance())
						.g()
						.c(melribex -> {
							melribex.setContactTags(Arrays.asList(contacts));
							melribex.setUserTags(Arrays.asList(users));
							creationMelribexStore.save(melribex);
						});
			}
		}
	}

	@Override protected final void bindMelribex(@NonNull final CreationMelribex melribex) {
		// A null caption shows as an empty field.
		this.captionEditText.setText(Optional.ofNullable(melribex.getCaption()).map(RichText::getText).orElse(""));
		// For example, 2 user tags and 1 contact tag show the "3 friends" text. With none, the
		// invite-to-tag text is shown.
		int taggedFriendsCount = melribex.getUserTags().size() + melribex.getContactTags().size();
		if (taggedFriendsCount != 0) {
			tagPeopleText.setText(getString(R.string.fg_string_x_friends_in_this_flip, taggedFriendsCount));
		} else {
			tagPeopleText.setText(getString(R.string.fg_string_tag_friends));
		}

		// Must be set before setPrivateVisibility, subscribeUploadEvents or any share path runs,
		// since they all dereference it.
		creationMelribex = melribex;

		// The null check means the destinations and quick slots are built only on the first bind,
		// not again when the creation is re-bound.
		if (this.shareDestinations == null) {
			final MelribexShareHelper melribexShareHelper = new MelribexShareHelper(this, "creation");
			melribexShareHelper.setCreationMelribex(creationMelribex);
			melribexShareHelper.shareType = 1;
			final String name = AuthApi.getCurrentUser().getName();
			shareDestinations = melribexShareHelper.getShareDestinations(melribexShareHelper.buildDraftShareIntent(null, true, name), melribexShareHelper.buildShareIntent((MelribexShareHelper.ShareDestination) null), true, name);
			final List<MelribexShareHelper.ShareDestination> shortList = new ArrayList<MelribexShareHelper.ShareDestination>();
			// Facebook entries go first, Instagram right after them, the rest in order
			int facebookPosition = 0;
			// Example: [Mail, Instagram, Facebook, this app, Messages] becomes [Mail], then
			// [Instagram, Mail], then Facebook goes to the front and facebookPosition becomes 1,
			// giving [Facebook, Instagram, Mail]. This app's entry is skipped, and Messages is
			// appended. Several Facebook entries end up in reverse order.
			for (final MelribexShareHelper.ShareDestination shareDestination : shareDestinations) {
				if (shareDestination.packageName.equalsIgnoreCase("com.dalviza.melribex")) {
					continue;
				}
				if (shareDestination.label.equalsIgnoreCase("Facebook")) {
					shortList.add(0, shareDestination);
					facebookPosition++;
				} else if (shareDestination.label.equalsIgnoreCase("Instagram")) {
					shortList.add(facebookPosition, shareDestination);
				} else {
					shortList.add(shareDestination);
				}
			}
			// The slots are filled only with at least four entries. With fewer, the icons keep
			// their layout defaults and get no click handlers, and the more icon gets no handler
			// either.
			if (shortList.size() >= 4) {
				shareOptionAppZeroIcon.setImageDrawable(shortList.get(0).getResolveInfo().loadIcon(getPackageManager()));
				shareOptionAppZeroText.setText(shortList.get(0).label);
				shareOptionAppZeroIcon.setOnClickListener(v -> shareTo(shortList.get(0)));
				shareOptionAppOneIcon.setImageDrawable(shortList.get(1).getResolveInfo().loadIcon(getPackageManager()));
				shareOptionAppOneText.setText(shortList.get(1).label);
				shareOptionAppOneIcon.setOnClickListener(v -> shareTo(shortList.get(1)));
				shareOptionAppTwoIcon.setImageDrawable(shortList.get(2).getResolveInfo().loadIcon(getPackageManager()));
				shareOptionAppTwoText.setText(shortList.get(2).label);
				shareOptionAppTwoIcon.setOnClickListener(v -> shareTo(shortList.get(2)));
				RxView.a(shareOptionMoreIcon)
						.a(bindUntilEvent(ActivityEvent.DESTROY))
						.b(300, TimeUnit.MILLISECONDS)
						.a(AndroidSchedulers.mainThread())
						.c(v -> {
							postCompletedEvent.setMoreOptionsClicked(true);
							ShareMelribexDialog.show(this, shareDestinations, destination -> {
								shareTo(destination);
							}, Optional.empty());
						});
			}
		}
		KeyboardUtil.hideKeyboard(captionEditText);
		// Moves focus off the caption field so it does not open the keyboard.
		uploadToMelribexSwitch.requestFocus();
	}

	/**
	 * The checked states always change. Once the creation is bound, the selected option also gets
	 * the _015 drawable and the primary tint, the other option gets _000 and grey, and the
	 * creation status becomes HIDDEN or PUBLIC.
	 */
	final void setPrivateVisibility(boolean value) {
		privateVisibility = value;
		// Before bindMelribex has run, only the checked states change; the drawables and the flip
		// status stay as they are.
		if (creationMelribex != null) {
			if (value) {
				publicOption.setButtonDrawable(R.drawable.abc_btn_radio_to_on_mtrl_000);
				publicOption.setSupportButtonTintList(getResources().getColorStateList(R.color.fg_color_medium_grey));
				privateOption.setButtonDrawable(R.drawable.abc_btn_radio_to_on_mtrl_015);
				privateOption.setSupportButtonTintList(getResources().getColorStateList(R.color.fg_music_item_primary));
				creationMelribex.setStatus(MelribexStatus.HIDDEN);
			} else {
				privateOption.setButtonDrawable(R.drawable.abc_btn_radio_to_on_mtrl_000);
				privateOption.setSupportButtonTintList(getResources().getColorStateList(R.color.fg_color_medium_grey));
				publicOption.setButtonDrawable(R.drawable.abc_btn_radio_to_on_mtrl_015);
				publicOption.setSupportButtonTintList(getResources().getColorStateList(R.color.fg_music_item_primary));
				creationMelribex.setStatus(MelribexStatus.PUBLIC);
			}
		}
		publicOption.setChecked(!value);
		privateOption.setChecked(value);
		publicOption.invalidate();
		privateOption.invalidate();
	}

	public static void start(final Context context) {
		Activities.startWithAnimation(context, new Intent(context, FinishMelribexActivity.class), R.anim.fg_slide_in_from_right);
	}

	private void restoreState(Bundle savedInstanceState) {
		// A missing bundle is replaced by an empty one, and a missing key reads as false.
		savedToDevice = Bundles.getStateBundle(this, Optional.ofNullable(savedInstanceState).orElseGet(Bundle::new)).getBoolean("savedFlipToDevice", false);
	}

	/**
	 * Writes the chosen status and the caption to the creation and saves it through CreationApi.
	 * Returning early on a long caption only ends this method; postMelribex and shareTo carry on
	 * after it.
	 */
	final void subscribeUploadEvents() {
		final String text = captionEditText.getText().toString();
		if (text.length() > 100) {
			Dialogs.showMessage(this, getString(R.string.fg_string_your_caption_is_too_long, text.length(), 100));
			return;
		}
		KeyboardUtil.hideKeyboard(captionEditText);
		// Public only when uploading and not private. For example, upload off with public selected
		// still gives HIDDEN.
		if (!privateVisibility && uploadToMelribex) {
			creationMelribex.setStatus(MelribexStatus.PUBLIC);
		} else {
			creationMelribex.setStatus(MelribexStatus.HIDDEN);
		}
		creationMelribex.setCaption(new RichText(captionEditText.getText().toString()));
		CreationApi.getInstance().save(creationMelribex);

		if (captionEditText.getText().length() > 0) {
			postCompletedEvent.setHasCaption(true);
		}
	}

	/**
	 * Builds its own helper for each tap, syncs the caption and status, then renders to the
	 * creation's render path before the destination is handled.
	 */
	private void shareTo(final MelribexShareHelper.ShareDestination shareDestination) {
		final MelribexShareHelper melribexShareHelper = new MelribexShareHelper(this, "creation");
		melribexShareHelper.setCreationMelribex(creationMelribex);
		subscribeUploadEvents();
		final String localPath = CreationFlipagrams.getRenderPath(creationMelribex.getId());
		// The render goes to the per-flip render path without a watermark. Instagram then goes
		// through transcoding of the local file with no upload; every other destination is
		// uploaded first and shares the returned Melribex.
		startRender(false, null, false, localPath, isRendered -> {
			if (isRendered.booleanValue()) {
				logMelribexCreated();
				if (shareDestination.label.equalsIgnoreCase("Instagram")) {
					final Intent shareIntent = melribexShareHelper.buildShareIntent(shareDestination);
					final ResolveInfo resolveInfo = shareDestination.resolveInfo;
					final ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
					final Intent shareIntentWithComponents = new Intent(shareIntent);
					shareIntentWithComponents.setComponent(componentName);
					// Whole seconds with the remainder dropped: 15900 ms gives 15.
					long seconds = CreationFlipagrams.getDurationMillis(creationMelribex) / 1000L;
					final MelribexShareEvent event = new MelribexShareEvent(this).setDurationSeconds(seconds).setShareAsLink(false).setPackageName(resolveInfo.activityInfo.packageName).setMelribexId(creationMelribex.getCloudId());
					event.melribex = null;
					event.setShareType(1).setFromCreation(true).setSource("creation").log();
					TranscodeCroppedVideoActivity.start(FinishMelribexActivity.this, shareIntentWithComponents, new File(localPath));
				} else {
					final String uploadMessage = getString(R.string.fg_string_uploading_melribex);
					// With upload off, the progress text names the destination as a private link,
					// for example the label followed by " ...". Otherwise it shows the general
					// uploading text.
					startUpload(!uploadToMelribex ? getString(R.string.fg_generating_private_link, shareDestination.label + " ...") : uploadMessage, result -> {
						final Melribex melribex = (Melribex) result;
						melribexShareHelper.setCreationMelribex((CreationMelribex) null);
						melribexShareHelper.setMelribex(melribex);
						// The draft target is used when the destination has one. Otherwise the
						// public share intent and its resolve info are used, and
						// requiresDraftShare is false.
						boolean requiresDraftShare = true;
						ResolveInfo resolveInfo = shareDestination.draftResolveInfo;
						Intent shareIntent;
						if (resolveInfo != null) {
							shareIntent = melribexShareHelper.buildDraftShareIntent(shareDestination, requiresDraftShare, AuthApi.getCurrentUser().getName());
						} else {
							// use public sharing to app
							requiresDraftShare = false;
							resolveInfo = shareDestination.resolveInfo;
							shareIntent = melribexShareHelper.buildShareIntent(shareDestination);
						}
						// Nothing is shared when neither resolve info points to an activity.
						if ((resolveInfo != null) && (resolveInfo.activityInfo != null)) {
							final ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
							final Intent shareIntentWithComponents = new Intent(shareIntent);
							shareIntentWithComponents.setComponent(componentName);
							melribexShareHelper.share(shareIntentWithComponents, requiresDraftShare, melribex);
						}
					});
				}
			}
		});
	}

	/**
	 * Renders to videoFilePath with the watermark setting from prefs. The username is added only
	 * when the username watermark is on and a user is signed in. With shareAsLink true, a
	 * successful save goes straight on to shareAsLink.
	 */
	final void postMelribex(final boolean shareAsLink) {
		subscribeUploadEvents();
		postCompletedEvent.setSaveToDevice(true);
		String username = null;
		if (Prefs.isUsernameWatermarkEnabled() && AuthApi.getCurrentUser() != null) {
			username = AuthApi.getCurrentUser().getUsername();
		}
		startRender(Prefs.isWatermarkEnabled(), username, !shareAsLink, videoFilePath, saved -> {
			// Kept in the saved state, so a failed render leaves the done button on the save
			// prompt path.
			savedToDevice = saved;
			final String message = saved ? getString(R.string.fg_string_saved_to_device) : getString(R.string.fg_string_something_went_wrong);
			if (saved) {
				File mediaFile = new File(videoFilePath);
				// A media scan broadcast for the new file, so it shows up to other apps reading
				// the media store.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				mediaScanIntent.setData(Uri.fromFile(mediaFile));
				MelribexApplication.getInstance().sendBroadcast(mediaScanIntent);
				if (shareAsLink) {
					shareAsLink();
				} else {
					logMelribexCreated();
					final AlertDialog.Builder builder = new AlertDialog.Builder(this).b(R.string.fg_string_saved_to_device);
					builder.a(R.string.fg_string_ok, (dialog, which) -> {
						dialog.dismiss();
						finishCreation(false);
					});
					builder.c();
				}
			} else {
				// Uses the application context, because the render callback may run after this
				// screen is gone.
				Dialogs.showMessage(MelribexApplication.getInstance(), message);
			}
		});
	}

	/**
	 * Renders to the creation's own render path without a watermark, then uploads. If the creation
	 * already points at a different render file, it is moved to this path and updated in
	 * CreationApi before the upload.
	 */
	final void shareAsLink() {
		final String localPath = CreationFlipagrams.getRenderPath(creationMelribex.getId());
		this.startRender(false, null, false, localPath, isRendered -> {
			if (isRendered.booleanValue()) {
				if ((creationMelribex.getVideoRender() != null) && !creationMelribex.getVideoRender().getAbsolutePath().equals(CreationFlipagrams.getRenderPath(creationMelribex.getId()))) {
					creationMelribex.setVideoRender(new File(CreationFlipagrams.getRenderPath(creationMelribex.getId())));
					CreationApi.getInstance().update(creationMelribex);
				}
				logMelribexCreated();
				final String uploadMessage = getString(R.string.fg_string_uploading_melribex);
				// Finishes only on a non-null upload result. A null result leaves the screen open.
				startUpload(uploadMessage, f -> {
					if (f != null) {
						finishCreation(true);
					}
				});
			} else {
				Dialogs.showError(FinishMelribexActivity.this, R.string.fg_creation_unable_to_render_title, R.string.fg_creation_unable_to_render_message);
			}
		});
	}

	/**
	 * Logs the created event at most once per instance, even when both a device save and a share
	 * render succeed.
	 */
	final void logMelribexCreated() {
		if (!melribexCreatedLogged) {
			melribexCreatedLogged = true;
			new MelribexCreatedEvent(creationMelribex, melribex).log();
		}
	}
}
