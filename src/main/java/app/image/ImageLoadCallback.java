package app.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The end of a load: bitmap is null when it failed; sync is true when it came from memory at once.
 */
public interface ImageLoadCallback {
    void onImageLoaded(ImageView view, Bitmap bitmap, String uri, boolean sync);
}
