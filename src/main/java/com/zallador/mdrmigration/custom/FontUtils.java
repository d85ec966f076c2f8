package com.zallador.mdrmigration.custom;

/**
 * Maps the font names used in layouts and code to the font files in the assets.
 */
public class FontUtils {

    private static final String FONT_FOLDER = "fonts/";
    private static final String FONT_EXTENSION = ".ttf";

    /**
     * Returns the asset path of a font, e.g. "frutiger_heavy_cond" gives
     * "fonts/frutiger_heavy_cond.ttf", for Typeface.createFromAsset.
     */
    public static String getCustomFont(String fontName) {
        // The name is not checked, so a font missing from the assets fails only when it is loaded.
        return FONT_FOLDER + fontName + FONT_EXTENSION;
    }
}
