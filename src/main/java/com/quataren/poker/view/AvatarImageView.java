/*
 * Image view for avatars that looks dimmed and semi-transparent on a default background when
 * unselected, and fully bright on a highlighted background when selected. It can also draw
 * resource images flipped horizontally.
 */
package com.quataren.poker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quataren.poker.R;

public class AvatarImageView extends ImageView {

    /**
     * Multiplies each colour channel without adding any offset, so the image comes out dimmed.
     */
    private static final LightingColorFilter LIGHT_OFF =
            new LightingColorFilter(0xFFaaaaaa, 0x000000);

    private boolean mMirror = false;

    /**
     * Builds the unselected look directly. Mirroring is still off at this point, so a mirrored
     * avatar needs setImageResource called again after setMirror.
     */
    public AvatarImageView(Context context, int id, int resId) {
        super(context);
        setImageResource(resId);
        setId(id);
        setAlpha(0xAF);
        setColorFilter(LIGHT_OFF);
        setBackgroundResource(R.drawable.avatar_bg_def);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        setAlpha(selected ? 0xFF : 0xAF);
        setColorFilter(selected ? null : LIGHT_OFF);
        setBackgroundResource(selected ? R.drawable.avatar_bg_sel : R.drawable.avatar_bg_def);
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    @Override
    public void setImageResource(int resId) {
        // Only images set after setMirror(true) are flipped. Scale -1 maps x to -x and the width
        // shift moves the result back into range, so for width 64 the column at x=0 lands at 64
        // and the one at x=63 lands at 1.
        if (mMirror) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            Matrix matrix = getImageMatrix();
            matrix.setScale(-1, 1);
            matrix.postTranslate(bitmap.getWidth(), 0);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, false);
            setImageBitmap(bitmap);
        } else {
            super.setImageResource(resId);
        }
    }
}
