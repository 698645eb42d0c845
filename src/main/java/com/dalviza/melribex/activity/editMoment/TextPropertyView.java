/*
 * Bottom panel for editing a text item's font and color: a font button, a color button, a Done
 * label, a font list and a color picker. setMode decides which of the list and the picker is
 * visible and which button is shown as activated. Clicks, font picks and color changes are all
 * forwarded to the one Listener, and SimpleListener gives no-op defaults. The handlers call the
 * listener with no null check, so setListener must be called before the user can touch the panel.
 * setTextProperties syncs the list's selected row with the font of the text being edited.
 */
package com.dalviza.melribex.activity.editMoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.text.TextProperties;
import com.dalviza.melribex.util.Font;
import com.dalviza.melribex.util.FontManager;
import com.dalviza.melribex.view.ColorChangedListener;
import com.dalviza.melribex.view.ColorPickerImageView;
import com.dalviza.melribex.view.FontAdapter;

public class TextPropertyView extends FrameLayout {

    /**
     * Done stays visible in every mode; only the picker, the list and the button highlight change.
     */
    public enum Mode {
        CollapsedBar,
        Color,
        Font
    }

    /**
     * Left null in the layout editor, where the constructor also skips attaching the adapter and
     * the handlers.
     */
    private final FontAdapter fontAdapter = this.isInEditMode() ? null : new FontAdapter();

    private ImageButton fontButton;
    private ImageButton colorButton;
    private TextView    doneButton;
    private ListView fontList;
    private ColorPickerImageView colorPicker;

    private Listener listener;

    public TextPropertyView(Context context) {
        this(context, null, 0);
    }

    public TextPropertyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextPropertyView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the layout into this frame, so the findViewById calls below find its children.
        View.inflate(context, R.layout.view_text_property, this);

        this.fontButton = (ImageButton) this.findViewById(R.id.font_button);
        this.colorButton = (ImageButton) this.findViewById(R.id.color_button);
        this.doneButton = (TextView) this.findViewById(R.id.done);

        this.fontList = (ListView) this.findViewById(R.id.font_list);
        this.colorPicker = (ColorPickerImageView) this.findViewById(R.id.color_picker);

        // Runs before any handler is attached, and also in edit mode, so the panel always starts
        // collapsed.
        setMode(Mode.CollapsedBar);

        if (!isInEditMode()) {
            fontList.setAdapter(fontAdapter);

            fontButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFontButtonClick();
                }
            });

            colorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onColorButtonClick();
                }
            });

            doneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDoneClick();
                }
            });

            fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Font font = (Font) parent.getItemAtPosition(position);
                    // Rows whose item is null are ignored; for other rows the highlight is updated
                    // before the listener is told.
                    if (font != null) {
                        fontAdapter.setSelectedPosition(position);
                        listener.onFontSelected(font);
                    }
                }
            });

            colorPicker.setColorChangedListener(new ColorChangedListener() {
                @Override
                public final void onColorChanged(int color) {
                    listener.onColorChanged(color);
                }
            });
        }
    }

    public void setListener(final Listener l) {
        listener = l;
    }

    // Selects the given font in the list; the default font clears the selection.
    public void setTextProperties(final TextProperties properties) {
        final FontAdapter adapter = this.fontAdapter;
        final Font font = properties.font;

        // Compares fonts with equals in a linear scan; for example, if the matching font is the
        // third adapter item, row 2 is selected.
        if (!font.equals(FontManager.getInstance().defaultFont)) {
            int i, count;
            boolean found;

            for (i = 0, count = adapter.getCount(), found = false; i < count; i++) {
                final Font item = adapter.getItem(i);

                if (item != null && item.equals(font)) {
                    adapter.setSelectedPosition(i);
                    found = true;
                    break;
                }
            }
            // A non-default font that is missing from the adapter is treated as an error and not
            // ignored.
            if (!found) throw new IllegalStateException("Could not find font: " + font.title);

        } else {
            // -1 selects no row.
            adapter.setSelectedPosition(-1);
        }
    }

    public void setMode(final Mode mode) {
        // Both highlights are cleared first, so at most the button for the new mode ends up
        // activated.
        colorButton.setActivated(false);
        fontButton.setActivated(false);

        switch (mode) {
            case Color:
                Log.log("Fg/TextPropertyView", "Color mode");
                colorPicker.setVisibility(VISIBLE);
                fontList.setVisibility(GONE);
                doneButton.setVisibility(VISIBLE);
                colorButton.setActivated(true);

                break;

            case Font:
                Log.log("Fg/TextPropertyView", "Font mode");
                colorPicker.setVisibility(GONE);
                fontList.setVisibility(VISIBLE);
                doneButton.setVisibility(VISIBLE);
                fontButton.setActivated(true);

                break;

            case CollapsedBar:
                Log.log("Fg/TextPropertyView", "Collapsed bar mode");
                colorPicker.setVisibility(GONE);
                fontList.setVisibility(GONE);
                doneButton.setVisibility(VISIBLE);

                colorButton.setActivated(false);
                fontButton.setActivated(false);

                break;
        }
    }

    /**
     * Receives every user action from the panel; the view itself changes no mode in response to
     * these events.
     */
    public interface Listener {
        void onColorButtonClick();
        void onFontButtonClick();
        void onDoneClick();
        void onColorChanged(int color);
        void onFontSelected(Font font);
    }

    /**
     * No-op implementation, so a caller can override only the events it needs.
     */
    public static class SimpleListener implements Listener {
        @Override public void onColorButtonClick() {}

        @Override public void onFontButtonClick() {}

        @Override public void onDoneClick() {}

        @Override public void onColorChanged(int color) {}

        @Override public void onFontSelected(Font font) {}
    }
}
