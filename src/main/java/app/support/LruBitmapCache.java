package app.support;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by int key, least recently used dropped first; the size counts entries.
 */
public class LruBitmapCache extends LruCache<Integer, Bitmap> {

	public LruBitmapCache(int maxEntries) {
		super(maxEntries);
	}

	public Bitmap get(int key) {
		return get(Integer.valueOf(key));
	}

	public Bitmap put(int key, Bitmap bitmap) {
		return put(Integer.valueOf(key), bitmap);
	}

	public void clear() {
		evictAll();
	}
}
