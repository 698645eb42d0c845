/*
 * Shared base for prompts built around one FormTextFieldView. onCreateView inflates the view,
 * keeps its input field and icon, attaches editor-action, focus and text listeners, and sets the
 * state to INITIAL. Subclasses call super.onCreateView first and then setupField, which needs
 * those views, to set the icon, hint and starting text. consumeDirty returns the dirty flag and
 * clears it.
 */
package com.dalviza.melribex.activity.profile.prompt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.DrawableUtils;
import com.dalviza.melribex.view.FormTextFieldView;

public abstract class TextPromptFragment extends PromptFragment {
    private FormTextFieldView textField;
    protected ImageView iconView;
    protected EditText inputField;
    boolean dirty = false;
    boolean submitted = false;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View root = inflater.inflate(R.layout.register_signup_prompt_fragment, container, false);
        this.textField = (FormTextFieldView)root.findViewById(R.id.formTextField);
        this.inputField = this.textField.getInputField();
        this.iconView = this.textField.getIconView();
        this.inputField.setOnEditorActionListener(new EditorActionListener(this));
        this.inputField.setOnFocusChangeListener(new FieldFocusListener(this));
        this.inputField.addTextChangedListener(new FieldTextWatcher(this));
        // INITIAL marks a field that has not been checked yet; setupField raises it to VALID when
        // the field gets starting text.
        this.setValidationState(PromptState.INITIAL);
        return root;
    }

    protected final void setupField(int drawable, int string, String fieldText) {
        this.iconView.setImageResource(drawable);
        DrawableUtils.tint(this.iconView, this.getResources().getColor(R.color.fg_color_medium_grey));
        this.textField.setHintResource(string);
        this.inputField.setText(fieldText);
        // Empty or null text leaves the state INITIAL. For example, a signed-out email prompt
        // starts INITIAL, while a prefilled one starts VALID.
        if (fieldText != null && fieldText.length() > 0) {
            this.setFieldState(FieldState.NORMAL);
            this.setValidationState(PromptState.VALID);
        }

    }

    @Override
    public final void onFocus() {
        this.inputField.requestFocus();
    }

    @Override
    public final void setPendingState(int pendingState) {
        super.setPendingState(pendingState);
    }

    public final void setImeAction(boolean lastField) {
        if (lastField) {
            // 6 is IME_ACTION_DONE for the last field, and 5 is IME_ACTION_NEXT for the others.
            this.inputField.setImeOptions(6);
        } else {
            this.inputField.setImeOptions(5);
        }

    }

    @Override
    public final void setFieldState(int fieldState) {
        super.setFieldState(fieldState);
        int color = 0;
        // Tint the icon according to the field state
        switch(FieldStateSwitch.map[fieldState - 1]) {
            case 1:
                color = this.mediumGreyColor;
                break;
            case 2:
                color = this.errorTextColor;
                break;
            default:
                color = this.mediumGreyColor;
        }

        DrawableUtils.tint(this.iconView, color);
    }

    @Override
    public final boolean consumeDirty() {
        // Clears the flag on read, so a second call right after returns false.
        boolean dirty = this.dirty;
        this.dirty = false;
        return dirty;
    }
}
