/*
 * Fetches images by URL through an 8 MB memory cache, files in the cache directory's "images"
 * folder, and HTTP. displayWithMaxAge records in pending the URL a view last asked for, then shows
 * either a memory hit or the placeholder. On a miss, load passes the disk and network work to two
 * worker threads. Each result is stored in memory and posted to the main thread. There it is set
 * on the view only while pending still maps that view to the same URL, and the callback hears of
 * it either way.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the web into views, keeping them in memory and in the app's cache directory.
 * A disk copy older than its max age is fetched again; results reach the views on the main thread,
 * and a view that was given another address meanwhile keeps that one.
 */
public final class ImageLoader {
    /**
     * LruCache counts in the units sizeOf returns, here bytes, so the limit is 8 MiB of pixel data
     * rather than a number of entries.
     */
    private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    private static final ExecutorService workers = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a discarded view be collected without an explicit removal; every access
     * synchronizes on the map itself.
     */
    private static final Map<ImageView, String> pending = new WeakHashMap<>();

    private ImageLoader() {
    }

    public static Bitmap getCachedBitmap(String url) {
        return url != null ? memory.get(url) : null;
    }

    /** Loads the image into the caches, so it shows at once later. */
    public static void prefetch(Context context, String url) {
        load(context, null, url, Long.MAX_VALUE, null);
    }

    public static void loadBitmap(Context context, String url, ImageLoadCallback callback) {
        load(context, null, url, Long.MAX_VALUE, callback);
    }

    /** Shows the placeholder until the image has loaded; it stays when the load fails. */
    public static void loadImage(ImageView view, String url, int placeholderResId) {
        displayWithMaxAge(view, url, placeholderResId, Long.MAX_VALUE);
    }

    public static void displayWithMaxAge(ImageView view, String url, int placeholderResId, long maxAgeMillis) {
        synchronized (pending) {
            // Recorded before the memory check, so an older load still running for this view finds
            // a different URL and cannot overwrite the newer image.
            pending.put(view, url);
        }
        Bitmap bitmap = getCachedBitmap(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }
        view.setImageResource(placeholderResId);
        load(view.getContext(), view, url, maxAgeMillis, null);
    }

    private static void load(Context context, final ImageView view, final String url, final long maxAgeMillis,
                             final ImageLoadCallback callback) {
        // A null or empty URL ends at once with a null bitmap reported as synchronous; a view
        // keeps its placeholder.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onImageLoaded(view, null, url, true);
            }
            return;
        }
        Bitmap cached = memory.get(url);
        // A memory hit returns at once only without a view, since displayWithMaxAge has already
        // checked memory before passing a view here.
        if (cached != null && view == null) {
            if (callback != null) {
                callback.onImageLoaded(null, cached, url, true);
            }
            return;
        }
        final File dir = new File(context.getApplicationContext().getCacheDir(), "images");
        workers.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = read(dir, url, maxAgeMillis);
                if (bitmap != null) {
                    memory.put(url, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load leaves both the view and its pending entry unchanged, so
                        // the placeholder stays.
                        if (view != null && bitmap != null) {
                            synchronized (pending) {
                                if (url.equals(pending.get(view))) {
                                    pending.remove(view);
                                    view.setImageBitmap(bitmap);
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onImageLoaded(view, bitmap, url, false);
                        }
                    }
                });
            }
        });
    }

    /** The disk copy while younger than maxAgeMillis, else a new download; null on failure. */
    private static Bitmap read(File dir, String url, long maxAgeMillis) {
        // The name is the URL's hash in hex plus its length, so two URLs share a file only if both
        // match; a 20-character URL gives a name ending in "_20".
        File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
        // With Long.MAX_VALUE as the max age, a file that exists is never fetched again, because
        // no age can exceed it.
        if (!file.exists() || System.currentTimeMillis() - file.lastModified() > maxAgeMillis) {
            try {
                download(url, dir, file);
            } catch (IOException e) {
                file.delete();
                return null;
            }
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static void download(String url, File dir, File file) throws IOException {
        dir.mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Writing to a temp file and then renaming it keeps a half-written download from ever
        // appearing under the name that read decodes.
        File temp = File.createTempFile("img", ".tmp", dir);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Could not move " + temp + " to " + file);
            }
        } finally {
            // After a successful rename the temp file no longer exists, so this delete only clears
            // a failed or partial download.
            temp.delete();
            connection.disconnect();
        }
    }
}
