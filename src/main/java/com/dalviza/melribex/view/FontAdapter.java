/*
 * Backs a font picker list. The first row is the default font from the FontManager singleton, the
 * second is a null entry drawn as an empty row, and the manager's font list fills the rest. A font
 * at index i of that list therefore sits at adapter position i + 2. getView draws the font's name
 * in its own typeface, and puts a tinted check mark and a white background on the row whose
 * position matches selectedPosition.
 */
package com.dalviza.melribex.view;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Font;
import com.dalviza.melribex.util.FontManager;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Styles;

import java.util.Collections;

public class FontAdapter extends ObjectAdapter<Font> {

    /**
     * Starts at 0, so the default font row shows as selected until a caller changes it.
     */
    private int selectedPosition = 0;
    private Resources resources = MelribexApplication.getAppContext().getResources();

    public FontAdapter() {
        super(Font.class);

        FontManager fontManager = FontManager.getInstance();

        add(fontManager.defaultFont);
        add((Font) null);
        addAll(Collections.unmodifiableList(fontManager.fonts));
    }

    /**
     * Takes an adapter position, which counts the default and blank rows, not an index into the
     * manager's font list; notifying redraws every visible row.
     */
    public final void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;

        // Redraw
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(MelribexApplication.getAppContext(), R.layout.layout_font_item, null);
        }

        Font font = getItem(position);

        TextView fontText = (TextView) view.findViewById(R.id.font_text);
        ImageView checkMarkImage = (ImageView) view.findViewById(R.id.check_mark_image);
        // The null entry at position 1 hides both children, so the row stays blank.
        if (font == null) {
            fontText.setVisibility(View.GONE);
            checkMarkImage.setVisibility(View.GONE);
        } else {
            fontText.setVisibility(View.VISIBLE);
            checkMarkImage.setVisibility(View.VISIBLE);

            // The check mark is tinted with the theme accent colour each time the row is bound.
            checkMarkImage.setImageDrawable(Graphics.tintDrawable(checkMarkImage.getDrawable(), Styles.getAccentColor(MelribexApplication.getAppContext())));

            fontText.setTypeface(font.typeface);
            fontText.setText(font.title);
            fontText.setTextColor(resources.getColor(R.color.fg_color_black));

            // Put a checkmark over the selected item
            if (position == selectedPosition) {
                // Unselected rows use INVISIBLE rather than GONE, so the check mark still takes up
                // its space and the text stays aligned across rows.
                checkMarkImage.setVisibility(View.VISIBLE);
                view.setBackgroundColor(Color.WHITE);
            } else {
                checkMarkImage.setVisibility(View.INVISIBLE);
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        return view;
    }

}
