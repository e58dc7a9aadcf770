/*
 * Stand-in for FontUtils of MyScript's "uireferenceimplementation" (the helper module of MyScript's Android
 * examples, not served): loads the typefaces of the app's assets/fonts folder.
 */
package com.myscript.iink.uireferenceimplementation;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FontUtils {
    private static final String FOLDER = "fonts";

    /** Each .ttf or .otf file of assets/fonts as a Typeface, keyed by its file name without extension. */
    public static Map<String, Typeface> loadFontsFromAssets(AssetManager assets) {
        Map<String, Typeface> typefaces = new HashMap<>();
        String[] files;
        try {
            files = assets.list(FOLDER);
        } catch (IOException e) {
            return typefaces;
        }
        if (files == null) {
            return typefaces;
        }
        for (String file : files) {
            String lower = file.toLowerCase();
            if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                typefaces.put(file.substring(0, file.length() - 4), Typeface.createFromAsset(assets, FOLDER + "/" + file));
            }
        }
        return typefaces;
    }
}
