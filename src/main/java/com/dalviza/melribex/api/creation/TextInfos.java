/*
 * Factory methods that build watermark TextInfo overlays near the frame's right edge, positioned
 * as fractions of the frame size and right-aligned. Both take their colours from app resources,
 * their fonts from the FontManager singleton, and turn on a drop shadow.
 */
package com.dalviza.melribex.api.creation;

import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.util.FontManager;

public class TextInfos {
    /**
     * Create the TextInfo representing the watermark.
     */
    public static TextInfo createWatermark(int width, int height) {
        TextInfo watermark = new TextInfo();
        watermark.text = "A";
        watermark.absoluteSize = 60;
        // x and y are fractions of the frame; e.g. width 720 gives x = 700/720 ≈ 0.972, the right
        // anchor 20px from the edge, and height 1280 gives y = (1280-60-4)/1280 = 0.95.
        watermark.x = ((float) width - 20) / width;
        watermark.y = ((float) height - watermark.absoluteSize - 4) / height;
        watermark.fontName = FontManager.getInstance().flipaFont.title;
        watermark.color = MelribexApplication.getAppContext().getResources().getColor(R.color.fg_watermark);
        watermark.alignment = Paint.Align.RIGHT;
        watermark.dropShadow = true;
        watermark.shadowOffsetX = 1;
        watermark.shadowOffsetY = 1;
        watermark.shadowColor = MelribexApplication.getAppContext().getResources().getColor(R.color.fg_watermark_shadow);

        return watermark;
    }

    /**
     * Create the TextInfo representing the username watermark.
     */
    public static TextInfo createUsernameWatermark(int width, int height, float keyboardShownRatio, @NonNull String username) {
        TextInfo watermark = new TextInfo();
        // The @ prefix is added only if missing, so "@name" and "name" both render as "@name".
        username = username.startsWith("@") ? username : ("@" + username);
        watermark.text = username;
        watermark.absoluteSize = 32;
        watermark.x = ((float) width - 20) / width;
        // The label moves up by the part of the height not covered by keyboardShownRatio: with
        // height 1000 and ratio 0.6, y = (1000-32-10-400)/1000 = 0.558; a ratio of 1 puts it 42px
        // above the bottom.
        watermark.y = ((float) height - watermark.absoluteSize - 10 - (1f - keyboardShownRatio) * height) / height;
        watermark.fontName = FontManager.getInstance().userWatermarkFont.title;
        watermark.color = MelribexApplication.getAppContext().getResources().getColor(R.color.fg_watermark);
        watermark.alignment = Paint.Align.RIGHT;
        watermark.dropShadow = true;
        watermark.shadowOffsetX = 0;
        watermark.shadowOffsetY = 1;
        watermark.shadowColor = MelribexApplication.getAppContext().getResources().getColor(R.color.fg_watermark_shadow);

        return watermark;
    }
}
