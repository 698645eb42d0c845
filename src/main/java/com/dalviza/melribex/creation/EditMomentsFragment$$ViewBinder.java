/*
 * Fills the seven view fields of EditMomentsFragment from its inflated layout by resource id, and
 * sets them back to null again, matching the @Bind annotations declared on that fragment.
 */
package com.dalviza.melribex.creation;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

/**
 * bind and unbind cover the same seven fields, so a field added to the fragment needs a line in
 * both methods.
 */
public class EditMomentsFragment$$ViewBinder<T extends EditMomentsFragment> implements ButterKnife.ViewBinder<T> {

	/** Binds values for the fragment */
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		// findRequiredView looks the id up in source; the quoted field name is the label the
		// lookup uses when it reports a view it cannot find.
		target.leftArrow = finder.<View> findRequiredView(source, R.id.leftArrow, "field 'leftArrow'");
		target.rightArrow = finder.<View> findRequiredView(source, R.id.rightArrow, "field 'rightArrow'");
		// The two views typed more narrowly than View, the ViewPager and the TextView, pass
		// through castView so the result fits the field's type.
		target.moments = finder.castView(finder.<View> findRequiredView(source, R.id.moments, "field 'moments'"), R.id.moments, "field 'moments'");
		target.momentNumber = finder.castView(finder.<View> findRequiredView(source, R.id.moment_number, "field 'momentNumber'"), R.id.moment_number, "field 'momentNumber'");
		target.rotateTool = finder.<View> findRequiredView(source, R.id.rotateTool, "field 'rotateTool'");
		target.duplicateTool = finder.<View> findRequiredView(source, R.id.duplicateTool, "field 'duplicateTool'");
		target.deleteTool = finder.<View> findRequiredView(source, R.id.deleteTool, "field 'deleteTool'");
	}

	/** Unbinds values for the fragment */
	@Override
	public void unbind(T target) {
		// Clearing every field lets the fragment outlive its views without holding them.
		target.leftArrow = null;
		target.rightArrow = null;
		target.moments = null;
		target.momentNumber = null;
		target.rotateTool = null;
		target.duplicateTool = null;
		target.deleteTool = null;
	}
}
