package com.dalviza.melribex.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.dalviza.melribex.MelribexApplication;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class FontManager {
    private static String TAG = "fg/FontManager";

    private AssetManager assets;

    /**
     * A list of the fonts.
     */
    public List<Font> fonts;

    public Font defaultFont;

    private static FontManager instance = null;

    /**
     * The null check is repeated under the class lock, so concurrent first calls to getInstance
     * build only one manager.
     */
    public static synchronized void createInstance() {
        if ( instance == null ) instance = new FontManager();
    }

    public static FontManager getInstance() {
        if ( instance == null ) {
            createInstance();
        }
        return instance;
    }

    public Font flipaFont;
    public Font userWatermarkFont;

    private FontManager() {

        this.assets = MelribexApplication.getAppContext().getAssets();
        this.fonts = new ArrayList<Font>();

        //Figure out our locale
        //We want to prioritize fonts that exist in the same language as the current locale
    String locale = Locale.getDefault().getLanguage();

        // Read metadata about the fonts to display in the font picker
        try {
            Properties p = new Properties();
            InputStream fontPropertiesInputStream = assets.open("fonts/fonts.properties");
            p.load(fontPropertiesInputStream);
            IO.close((Closeable) fontPropertiesInputStream);
            // p.size() counts every key, not every font, so the real end is the first index
            // without a filename. Font numbering must run from 0 with no gaps.
            for (int i = 0; i < p.size(); i++) {
                String filename = p.getProperty("font." + i + ".filename");
        String title = p.getProperty("font." + i + ".name");
        String lang = p.getProperty("font." + i + ".lang");

                if (Strings.isEmpty(filename)) {
                    // No more fonts
                    break;
                }

                // Put the font into our list
        try {
          // Fonts without lang are appended in file order. Fonts matching the locale are inserted
          // at the front, so later matches precede earlier ones. Fonts for other languages are
          // left out. A font that fails to load is skipped.
          if (Strings.isEmpty(lang)) {
            Typeface tf = Typeface.createFromAsset(assets, "fonts/" + filename);
            fonts.add(new Font(filename, title, tf));
          }
          else if (lang.equals(locale)) { //If this font is in our locale, add it first
            Typeface tf = Typeface.createFromAsset(assets, "fonts/" + filename);
            fonts.add(0, new Font(filename, title, tf));
          }
        }
        catch (RuntimeException e) {
          //Invalid font filename? Should not happen, but is ignored
        }
            }

            flipaFont = new Font("_flipafont", "_flipafont", Typeface.createFromAsset(assets, "Melribex.otf"));
            userWatermarkFont = new Font("_userwatermarkfont", "_userwatermarkfont", Typeface.createFromAsset(assets, "UsernameWatermark.ttf"));

            {
                // The default is picked by title from the loaded list, with "Roboto" used when no
                // font.default key exists. The melribex font is used when that title is not found.
                String filename = p.getProperty("font.default", "Roboto");
                defaultFont = findFont(filename);
                if (defaultFont == null) defaultFont = flipaFont;
            }

        } catch (IOException e) {
            // A missing or unreadable fonts.properties makes construction fail with an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the {@link Font} whose title is as given, or the default font if
     * it cannot be found. An empty title gives the melribex font.
     */
    public final Font findFont(String fontTitle) {
        // Lookup order is loaded fonts by title, then the two built-in fonts, then the default
        // font. A null or empty title returns flipaFont.
        if (!Strings.isEmpty(fontTitle)) {
            for (Font f : fonts) {
                if (f.title.equals(fontTitle)) {
                    return  f;
                }
            }

            if (fontTitle.equals(flipaFont.title)) {
                return flipaFont;
            }

            if (fontTitle.equals(userWatermarkFont.title)) {
                return userWatermarkFont;
            }

            return defaultFont;
        }

        return flipaFont;
    }
}
