/*
 * Exposes what FontLoader.applyFont needs to give a view its named typeface.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.graphics.Typeface;

interface TypefaceHolder {

    Context getContext();

    String getFontName();

    boolean isInEditMode();

    void setTypeface(Typeface typeface);
}
