/*
 * Loads typefaces from the app's assets under a fonts folder and caches them by font name, so each
 * font file is read once per process. applyFont takes the font name from a TypefaceHolder view and
 * sets the loaded typeface on it. It does nothing in the layout editor, or when the name is null
 * or empty.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class FontLoader {

    private static final Map typefaceCache = new HashMap();

    public static Typeface loadTypeface(Context context, String fontName) {
        Typeface typeface = (Typeface) typefaceCache.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(
                        context.getAssets(),
                        "fonts/" + fontName
                );
                typefaceCache.put(fontName, typeface);
            } catch (Exception e) {
                // On failure, this logs and returns null; nothing is cached, so later calls try
                // the load again.
                Log.e("TEST", "Failed creating typeface " + fontName, e);
                return typeface;
            }
        }

        return typeface;
    }

    protected static void applyFont(TypefaceHolder view) {
        if (view.isInEditMode()) {
            return;
        }

        synchronized (typefaceCache) {
            String fontName = view.getFontName();
            if (fontName != null && fontName.length() != 0) {
                Typeface typeface = loadTypeface(view.getContext(), fontName);
                if (typeface != null) {
                    view.setTypeface(typeface);
                }
            }
        }
    }
}
