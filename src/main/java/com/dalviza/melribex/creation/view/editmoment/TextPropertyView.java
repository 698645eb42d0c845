/*
 * A text-properties bar that switches between three states: collapsed, color picker shown, or font
 * list shown. Each switch toggles visibility and the activated look of the color and font buttons.
 * Button taps, font-list picks and color-picker changes are passed to optional listeners that the
 * owner registers through the setters. setTextProperties syncs the font list's highlighted row
 * with a TextProperties value. In the layout editor's preview mode, binding and all setup after
 * inflation are skipped.
 */
package com.dalviza.melribex.creation.view.editmoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.text.TextProperties;
import com.dalviza.melribex.util.Font;
import com.dalviza.melribex.util.FontManager;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.view.ColorPickerImageView;
import com.dalviza.melribex.view.FontAdapter;

public class TextPropertyView extends FrameLayout {

    /**
     * The three display states that setMode applies.
     */
    public enum Mode {
        CollapsedBar, Color, Font
    }

    @Bind(R.id.color_button)      ImageButton colorButton;
    @Bind(R.id.font_button)       ImageButton fontButton;
    @Bind(R.id.add_text_button)   ImageView addTextButton;
    @Bind(R.id.text_property_done)      TextView doneButton;
    @Bind(R.id.font_list)         ListView fontList;
    @Bind(R.id.color_picker)      ColorPickerImageView colorPicker;

    /**
     * Each listener is an Optional that starts empty, so an unset listener makes its event a
     * no-op. The setters wrap null as empty, which also serves to unregister.
     */
    private Optional<OnColorButtonListener> colorButtonListener = Optional.empty();
    private Optional<OnFontButtonListener> fontButtonListener = Optional.empty();
    private Optional<OnAddTextButtonListener> addTextButtonListener = Optional.empty();
    /**
     * These two are read inside the font and color callbacks at the moment an event fires. A
     * listener set after construction therefore takes effect without re-registering anything.
     */
    Optional<OnColorChangedListener> colorChangedListener = Optional.empty();
    Optional<OnFontChangedListener> fontChangedListener = Optional.empty();
    private Optional<OnDoneButtonListener> doneButtonListener = Optional.empty();
    final FontAdapter fontAdapter;

    public TextPropertyView(Context context) {
        this(context, null);
    }

    public TextPropertyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextPropertyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In preview mode there is no adapter, and the block below never runs, so the bound fields
        // stay null. setMode and setTextProperties then need a real, non-preview instance.
        fontAdapter = isInEditMode() ? null : new FontAdapter();
        inflate(context, R.layout.view_text_property, this);
        if (!isInEditMode()) {
            // Binding must come before setMode, because setMode reads the bound button and panel
            // fields.
            ButterKnife.bind(this);
            setMode(Mode.CollapsedBar);
            fontList.setAdapter(fontAdapter);
            // The selection is moved before the listener is notified, so the highlighted row
            // already matches when onFontChanged runs. A null item is ignored.
            fontList.setOnItemClickListener((parent, itemView, position, id) -> {
                Font font = (Font) parent.getItemAtPosition(position);
                if (font != null) {
                    fontAdapter.setSelectedPosition(position);
                    fontChangedListener.ifPresent(onFontChanged -> onFontChanged.onFontChanged(font));
                }
            });
            colorPicker.setColorChangedListener(color -> colorChangedListener.ifPresent(onColorChanged -> onColorChanged.onColorChanged(color)));
            // Tints the add-text icon with opaque black; ARGB alpha FF means fully opaque.
            Graphics.tintDrawable(addTextButton.getDrawable(), 0xFF000000);
        }
    }

    @OnClick(R.id.color_button) void onColorButtonClick(View view) {
        colorButtonListener.ifPresent(OnColorButtonListener::onColorButton);
    }

    @OnClick(R.id.font_button) void onFontButtonClick(View view) {
        fontButtonListener.ifPresent(OnFontButtonListener::onFontButton);
    }

    @OnClick(R.id.add_text_button) void onAddTextButtonClick(View view) {
        addTextButtonListener.ifPresent(OnAddTextButtonListener::onAddText);
    }

    /**
     * The done listener runs first and sees the current mode. The bar collapses afterwards.
     */
    @OnClick(R.id.text_property_done) protected void onDoneButtonClick(View view) {
        doneButtonListener.ifPresent(OnDoneButtonListener::onDone);
        setMode(Mode.CollapsedBar);
    }

    public void setOnColorButtonListener(OnColorButtonListener listener) {
        colorButtonListener = Optional.ofNullable(listener);
    }

    public void setOnFontButtonListener(OnFontButtonListener listener) {
        fontButtonListener = Optional.ofNullable(listener);
    }

    public void setOnAddTextButtonListener(OnAddTextButtonListener listener) {
        addTextButtonListener = Optional.ofNullable(listener);
    }

    public void setOnDoneButtonListener(OnDoneButtonListener listener) {
        doneButtonListener = Optional.ofNullable(listener);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListener = Optional.ofNullable(listener);
    }

    public void setOnFontChangedListener(OnFontChangedListener listener) {
        fontChangedListener = Optional.ofNullable(listener);
    }

    /**
     * textProperties.font must be non-null, since equals is called on it. The default font maps to
     * position -1, meaning no highlighted row. Any other font is searched for linearly, and the
     * method throws if the adapter lacks it. For example, a font found at index 3 calls
     * setSelectedPosition(3).
     */
    public void setTextProperties(TextProperties textProperties) {
        FontAdapter adapter = this.fontAdapter;
        Font selectedFont = textProperties.font;
        Font defaultFont = FontManager.getInstance().flipaFont;
        if (!selectedFont.equals(defaultFont)) {
            boolean success = false;
            for (int i = 0, N = adapter.getCount(); i < N; i++) {
                Font font = adapter.getItem(i);
                if (font != null && font.equals(selectedFont)) {
                    adapter.setSelectedPosition(i);
                    success = true;
                    break;
                }
            }
            if (!success) {
                throw new IllegalStateException("Could not find font: " + selectedFont.title);
            }
        } else {
            adapter.setSelectedPosition(-1);
        }
    }

    /**
     * Both buttons are deactivated first, so after the switch at most one is activated: color in
     * Color mode, font in Font mode. CollapsedBar hides both panels and makes done INVISIBLE
     * rather than GONE, so the bar keeps its space.
     */
    public void setMode(Mode mode) {
        colorButton.setActivated(false);
        fontButton.setActivated(false);
        switch (mode) {
            case CollapsedBar:
                colorPicker.setVisibility(GONE);
                fontList.setVisibility(GONE);
                doneButton.setVisibility(INVISIBLE);
                addTextButton.setVisibility(VISIBLE);
                colorButton.setActivated(false);
                fontButton.setActivated(false);
                break;

            case Color:
                colorPicker.setVisibility(VISIBLE);
                doneButton.setVisibility(VISIBLE);
                fontList.setVisibility(GONE);
                addTextButton.setVisibility(VISIBLE);
                colorButton.setActivated(true);
                break;

            case Font:
                doneButton.setVisibility(VISIBLE);
                colorPicker.setVisibility(GONE);
                fontList.setVisibility(VISIBLE);
                addTextButton.setVisibility(VISIBLE);
                fontButton.setActivated(true);
                break;
        }
    }

    public interface OnColorButtonListener {
        void onColorButton();
    }

    public interface OnFontButtonListener {
        void onFontButton();
    }

    public interface OnAddTextButtonListener {
        void onAddText();
    }

    /**
     * The value is the int color that the color picker reports, forwarded unchanged.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int rgb);
    }

    public interface OnDoneButtonListener {
        void onDone();
    }

    public interface OnFontChangedListener {
        void onFontChanged(Font font);
    }
}
