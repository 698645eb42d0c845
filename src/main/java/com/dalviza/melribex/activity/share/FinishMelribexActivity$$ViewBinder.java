/*
 * Copies each view of the finish screen from the given source into the matching field of a
 * FinishMelribexActivity, and clears those fields again. bind looks up every id through the
 * ButterKnife finder and casts the view to the field's type. unbind sets the same eighteen fields
 * back to null. The two methods must therefore cover the same fields, in step with the @Bind
 * annotations on the activity.
 */
package com.dalviza.melribex.activity.share;

import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.view.RichEditText;

/**
 * Generic over T, so a subclass of FinishMelribexActivity can use the same binder. The fields it
 * writes are package-private on the activity, which is why this class lives in the same package.
 */
public class FinishMelribexActivity$$ViewBinder<T extends FinishMelribexActivity> implements ButterKnife.ViewBinder<T> {

	/**
	 * Every lookup is required. findRequiredView fails with the quoted description when the id is
	 * missing from source, and castView fails the same way when the view has the wrong type. A
	 * layout change therefore shows up at bind time instead of as a null field later.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
		target.doneButton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.done_button, "field 'doneButton'"), R.id.done_button, "field 'doneButton'");
		target.captionEditText = (RichEditText) finder.castView((View) finder.findRequiredView(source, R.id.caption_edit_text, "field 'editTextCaption'"), R.id.caption_edit_text, "field 'editTextCaption'");
		// Fields typed as plain View skip castView, because any found view already fits them.
		target.visibilityOptions = (View) finder.findRequiredView(source, R.id.visibility_options, "field 'visibilityOptions'");
		target.publicOption = (AppCompatRadioButton) finder.castView((View) finder.findRequiredView(source, R.id.public_option, "field 'publicOption'"), R.id.public_option, "field 'publicOption'");
		target.privateOption = (AppCompatRadioButton) finder.castView((View) finder.findRequiredView(source, R.id.private_option, "field 'privateOption'"), R.id.private_option, "field 'privateOption'");
		target.tagPeopleButton = (View) finder.findRequiredView(source, R.id.tagPeopleButton, "field 'tagPeopleButton'");
		target.tagPeopleText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tagPeopleText, "field 'tagPeopleText'"), R.id.tagPeopleText, "field 'tagPeopleText'");
		target.uploadToMelribexSwitch = (Switch) finder.castView((View) finder.findRequiredView(source, R.id.uploadToMelribexSwitch, "field 'uploadToMelribexSwitch'"), R.id.uploadToMelribexSwitch, "field 'uploadToMelribexSwitch'");
		target.otherAppsHeading = (View) finder.findRequiredView(source, R.id.other_apps_heading, "field 'otherAppsHeading'");
		target.saveToDeviceSwitch = (Switch) finder.castView((View) finder.findRequiredView(source, R.id.saveToDeviceSwitch, "field 'saveToDeviceSwitch'"), R.id.saveToDeviceSwitch, "field 'saveToDeviceSwitch'");
		target.shareOptions = (View) finder.findRequiredView(source, R.id.shareOptions, "field 'shareOptions'");
		// The three app slots and the more icon are all bound here. The activity fills the app
		// slots only when it has at least four share targets, but they must still exist in the
		// layout.
		target.shareOptionAppZeroIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.shareOptionAppZeroIcon, "field 'shareOptionAppZeroIcon'"), R.id.shareOptionAppZeroIcon, "field 'shareOptionAppZeroIcon'");
		target.shareOptionAppOneIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.shareOptionAppOneIcon, "field 'shareOptionAppOneIcon'"), R.id.shareOptionAppOneIcon, "field 'shareOptionAppOneIcon'");
		target.shareOptionAppTwoIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.shareOptionAppTwoIcon, "field 'shareOptionAppTwoIcon'"), R.id.shareOptionAppTwoIcon, "field 'shareOptionAppTwoIcon'");
		target.shareOptionMoreIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.shareOptionMoreIcon, "field 'shareOptionMoreIcon'"), R.id.shareOptionMoreIcon, "field 'shareOptionMoreIcon'");
		target.shareOptionAppZeroText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.shareOptionAppZeroText, "field 'shareOptionAppZeroText'"), R.id.shareOptionAppZeroText, "field 'shareOptionAppZeroText'");
		target.shareOptionAppOneText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.shareOptionAppOneText, "field 'shareOptionAppOneText'"), R.id.shareOptionAppOneText, "field 'shareOptionAppOneText'");
		target.shareOptionAppTwoText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.shareOptionAppTwoText, "field 'shareOptionAppTwoText'"), R.id.shareOptionAppTwoText, "field 'shareOptionAppTwoText'");
	}

	/**
	 * Drops every view reference set in bind so the activity no longer holds the views. Any field
	 * added to bind needs a matching null here.
	 */
	@Override public void unbind(final T target) {
		target.doneButton = null;
		target.captionEditText = null;
		target.visibilityOptions = null;
		target.publicOption = null;
		target.privateOption = null;
		target.tagPeopleButton = null;
		target.tagPeopleText = null;
		target.uploadToMelribexSwitch = null;
		target.otherAppsHeading = null;
		target.saveToDeviceSwitch = null;
		target.shareOptions = null;
		target.shareOptionAppZeroIcon = null;
		target.shareOptionAppOneIcon = null;
		target.shareOptionAppTwoIcon = null;
		target.shareOptionMoreIcon = null;
		target.shareOptionAppZeroText = null;
		target.shareOptionAppOneText = null;
		target.shareOptionAppTwoText = null;
	}
}
