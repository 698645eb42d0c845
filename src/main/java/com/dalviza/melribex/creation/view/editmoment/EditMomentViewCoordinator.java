/*
 * Coordinates the edit-moment screen through one State value that decides which views are visible
 * and which mode the text property bar is in. The constructor wires callbacks from the property
 * bar, the text-entry view and the text holder layout. Each callback moves to a new state,
 * sometimes after copying text properties to or from the selected TextInfoView. setState is the
 * single place that shows or hides the still image, entry view and holder layout. addText clears
 * old placeholder views, adds and selects a fresh placeholder, and switches to TextEdit.
 */
package com.dalviza.melribex.creation.view.editmoment;

import android.view.View;
import android.widget.ImageView;

import com.dalviza.melribex.api.creation.TextInfo;
import com.dalviza.melribex.text.TextProperties;
import com.dalviza.melribex.view.RatioDynamicLayout;

import java.util.ArrayList;
import java.util.List;

public class EditMomentViewCoordinator {
    /**
     * Each value maps to one visibility layout in setState; Uninitialized leaves the image, entry
     * view and holder all hidden.
     */
    public enum State {
        Uninitialized,
        Still,
        TextCollapsed,
        TextColor,
        TextFont,
        TextEdit
    }

    /**
     * Starts as null rather than Uninitialized so the constructor's first setState call passes the
     * equality check and actually hides the views.
     */
    private State state = null;

    public final EditMomentView  editMomentView;
    final EditMomentTextHolderLayout textHolderLayout;

    private final ImageView      imageView;
    private final TextPropertyView textPropertyView;
    private final TextEntryView  textEntryView;

    public EditMomentViewCoordinator(EditMomentView editMomentView, TextPropertyView textPropertyView,
                                     TextEntryView textEntryView) {
        this.editMomentView = editMomentView;
        this.textPropertyView = textPropertyView;
        this.textEntryView = textEntryView;

        imageView = editMomentView.stillImage;
        textHolderLayout = editMomentView.textHolder;

        // Runs before any listener is attached, so the image, entry view and holder start hidden.
        setState(State.Uninitialized);

        textPropertyView.setOnColorButtonListener(() -> setState(State.TextColor));
        textPropertyView.setOnFontButtonListener(() -> setState(State.TextFont));
        textPropertyView.setOnDoneButtonListener(() -> setState(State.TextCollapsed));
        textPropertyView.setOnAddTextButtonListener(() -> addText());

        // Reads the selected view's properties, changes one value and writes the object back with
        // setTextProperties so the view receives the update; nothing happens when no TextInfoView
        // is selected.
        textPropertyView.setOnColorChangedListener(color -> {
            View view = textHolderLayout.getSelectedView();
            if (view != null && view instanceof TextInfoView) {
                TextInfoView tiView = TextInfoView.class.cast(view);
                TextProperties textProps = tiView.getTextProperties();
                textProps.setSize(color);
                tiView.setTextProperties(textProps);
            }
        });

        textPropertyView.setOnFontChangedListener(font -> {
            View view = textHolderLayout.getSelectedView();
            if (view != null && view instanceof TextInfoView) {
                TextInfoView tiView = TextInfoView.class.cast(view);
                TextProperties textProps = tiView.getTextProperties();
                textProps.setFont(font);
                tiView.setTextProperties(textProps);
            }
        });

        // Writes the entered properties to the selected view, then deselects and returns to Still
        // before selecting the topmost view; because that call comes last, any state set by a
        // selection callback it triggers is not then overwritten by Still.
        textEntryView.setOnDoneListener(textProps -> {
            View view = textHolderLayout.getSelectedView();
            if (view != null && view instanceof TextInfoView) {
                TextInfoView tiView = TextInfoView.class.cast(view);
                tiView.setTextProperties(textProps);
            }

            textHolderLayout.deselect();
            setState(State.Still);
            textHolderLayout.selectTopmostView();
        });

        // Cancelling drops the edit without writing anything to the selected view's properties.
        textEntryView.setOnCancelListener(() -> {
            textHolderLayout.deselect();
            setState(State.Still);
        });

        // Selecting, editing and deselecting in the holder layout drive the state; for the first
        // two the chosen view's properties are pushed into both editors so they show its current
        // values.
        textHolderLayout.setOnTextInfoViewSelected(view -> {
            setState(State.TextCollapsed);
            applyTextProperties(view.getTextProperties());
        });

        textHolderLayout.setOnTextInfoViewEdited(view -> {
            setState(State.TextEdit);
            applyTextProperties(view.getTextProperties());
        });

        textHolderLayout.setOnTextInfoViewDeselected(() -> {
            setState(State.Still);
        });

        textHolderLayout.setEditable(true);
    }

    /**
     * Keeps the entry view and the property bar showing the same properties object for the view
     * being worked on.
     */
    private void applyTextProperties(TextProperties tprops) {
        textEntryView.setTextProperties(tprops);
        textPropertyView.setTextProperties(tprops);
    }

    public final void setState(State newState) {
        // no action if current state is the same as the new state
        if (state == newState) return;

        this.state = newState;

        // set all to hidden, then set the appropriate ones to visible
        View[] views = {imageView, textEntryView, textHolderLayout};
        for (View view : views) {
            view.setVisibility(View.GONE);
        }

        // textPropertyView is not in the hidden list, and its mode is only changed for Still,
        // TextCollapsed, TextColor and TextFont, so Uninitialized and TextEdit leave it in
        // whatever mode it had.
        switch (newState) {
            case Uninitialized:
                break;
            case Still:
                imageView.setVisibility(View.VISIBLE);
                textHolderLayout.setVisibility(View.VISIBLE);
                textPropertyView.setMode(TextPropertyView.Mode.CollapsedBar);
                break;
            case TextEdit:
                imageView.setVisibility(View.VISIBLE);
                textHolderLayout.setVisibility(View.VISIBLE);
                textEntryView.setVisibility(View.VISIBLE);
                break;
            case TextCollapsed:
                imageView.setVisibility(View.VISIBLE);
                textHolderLayout.setVisibility(View.VISIBLE);
                textPropertyView.setMode(TextPropertyView.Mode.CollapsedBar);
                break;
            case TextColor:
                imageView.setVisibility(View.VISIBLE);
                textHolderLayout.setVisibility(View.VISIBLE);
                textPropertyView.setMode(TextPropertyView.Mode.Color);
                break;
            case TextFont:
                imageView.setVisibility(View.VISIBLE);
                textHolderLayout.setVisibility(View.VISIBLE);
                textPropertyView.setMode(TextPropertyView.Mode.Font);
                break;
        }
    }

    public final void addText() {
        EditMomentTextHolderLayout textHolder = this.editMomentView.textHolder;
        // When a view is targeted by the reticle, its size, alignment, font and layout weight seed
        // the holder's defaults for the next text view; they are read before the deselect() call
        // below. With no reticle, the holder's existing textProperties and textScale are left as
        // they are.
        if (textHolder.reticle != null) {

            // Preserve some style and placement settings for the new text view
            // or use defaults.
            textHolder.textProperties = new TextProperties();
            TextInfoView tiView = TextInfoView.class.cast(textHolder.reticle.target);
            TextProperties textProperties = tiView.getTextProperties();
            textHolder.textProperties.setSize(textProperties.size);
            textHolder.textProperties.setAlign(textProperties.align);
            textHolder.textProperties.setFont(textProperties.font);
            textHolder.textScale = ((RatioDynamicLayout.LayoutParams) tiView.getLayoutParams()).weight;
        }

        textHolder.deselect();

        // Placeholders are collected first and removed in a second loop so the holder's children
        // are not removed while the iterator walks them.
        List<TextInfoView> toDelete = new ArrayList<>();
        for (TextInfoView view : textHolder.new TextInfoViewIterator()) {
            if (view.placeholder) {
                toDelete.add(view);
            }
        }

        // delete all existing placeholders
        for (TextInfoView view : toDelete) {
            textHolder.removeView(view);
        }

        // create a temp one in place to start
        TextInfoView view = textHolder.createTextInfoView((TextInfo) null);
        // A null TextInfo gives a view with no saved content; marking it as a placeholder means
        // the next addText call removes it if it is still one.
        view.setPlaceholder(true);
        view.setVisibility(View.VISIBLE);

        textHolder.selectView(view);
        textHolder.requestLayout();
        // Entering TextEdit shows the entry view over the image and holder so the new placeholder
        // can be typed into.
        setState(EditMomentViewCoordinator.State.TextEdit);
    }
}
