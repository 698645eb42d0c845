/*
 * Binds the six widget fields of TextPropertyView to views in the given source and attaches click
 * handlers that forward to the target's four button methods. unbind clears the same fields. bind
 * has to run before the target touches any of these fields.
 */
package com.dalviza.melribex.creation.view.editmoment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;
import com.dalviza.melribex.view.ColorPickerImageView;

public class TextPropertyView$$ViewBinder<T extends TextPropertyView> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails if the id is absent from the source. The description string names
		// both the field and the handler, so the failure message points at what needs the view.
		view = finder.findRequiredView(source, R.id.color_button, "field 'colorButton' and method 'onColorButtonClick'");
		target.colorButton = finder.castView(view, R.id.color_button, "field 'colorButton'");
		// The debouncing listener stops a burst of taps from reaching the handler more than once.
		// The anonymous class captures the final target, so each click calls that instance.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onColorButtonClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.font_button, "field 'fontButton' and method 'onFontButtonClick'");
		target.fontButton = finder.castView(view, R.id.font_button, "field 'fontButton'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onFontButtonClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.add_text_button, "field 'addTextButton' and method 'onAddTextButtonClick'");
		target.addTextButton = finder.castView(view, R.id.add_text_button, "field 'addTextButton'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onAddTextButtonClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.text_property_done, "field 'doneButton' and method 'onDoneButtonClick'");
		target.doneButton = finder.castView(view, R.id.text_property_done, "field 'doneButton'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onDoneButtonClick(v);
			}
		});
		// The font list and color picker get fields only, with no click handler.
		// TextPropertyView's constructor sets their listeners itself after binding.
		view = finder.findRequiredView(source, R.id.font_list, "field 'fontList'");
		target.fontList = finder.castView(view, R.id.font_list, "field 'fontList'");
		view = finder.findRequiredView(source, R.id.color_picker, "field 'colorPicker'");
		target.colorPicker = finder.castView(view, R.id.color_picker, "field 'colorPicker'");
	}

	/**
	 * Only the field references are cleared. The click listeners set during bind stay attached to
	 * the views.
	 */
	@Override public void unbind(T target) {
		target.colorButton = null;
		target.fontButton = null;
		target.addTextButton = null;
		target.doneButton = null;
		target.fontList = null;
		target.colorPicker = null;
	}
}
