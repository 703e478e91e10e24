/*
 * Decodes drawable resources at one of two configured source densities and keeps a weak, shared
 * cache of the results. The public setters and loadBitmap build both option sets through
 * initOptions when they are first needed, then call loadDrawable. loadDrawable checks
 * getCachedDrawable under a key that keeps the two densities apart before it decodes anything.
 * Each cached entry is the drawable's ConstantState behind a WeakReference, guarded by a single
 * lock, so entries disappear once nothing else holds them. Every cache hit returns a fresh
 * Drawable that shares the decoded bitmap.
 */
package app.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;

import java.lang.ref.WeakReference;

public abstract class BitmapResources
{
  private static BitmapFactory.Options sLowDpiOptions;
  private static BitmapFactory.Options sHighDpiOptions;
  private static Object lock = new Object();

  /**
   * Maps a cache key to a WeakReference of a Drawable.ConstantState; every read and write happens
   * inside lock.
   */
  private static final SparseArray drawableCache = new SparseArray();

  public static Bitmap loadBitmap(Context context, int resId) {
    if (sLowDpiOptions == null) {
      initOptions(context);
    }
    // The cast holds because loadDrawable only builds BitmapDrawables, and a cache hit recreates
    // one from its own state.
    return ((BitmapDrawable)loadDrawable(context, resId, sLowDpiOptions)).getBitmap();
  }

  private static Drawable getCachedDrawable(int key)
  {
    Drawable drawable = null;
    synchronized (lock) {
      SparseArray drawableCache = BitmapResources.drawableCache;
      WeakReference reference = (WeakReference)drawableCache.get(key);

      if (reference != null) {
        Drawable.ConstantState state = (Drawable.ConstantState)reference.get();
        // A cleared reference means the state was collected, so the stale entry is deleted and the
        // next load decodes the resource again.
        if (state != null)
          drawable = state.newDrawable();
        else {
          drawableCache.delete(key);
        }
      }
    }
    return drawable;
  }

  public static BitmapFactory.Options getDecodeOptions(Context context)
  {
    if (sLowDpiOptions == null) {
      initOptions(context);
    }
    return sLowDpiOptions;
  }

  public static int getDrawableId(Context context, String name) {
    return getDrawableIdOrDefault(context, name, 0);
  }

  public static int getDrawableIdOrDefault(Context context, String name, int defaultId) {
    // Example: language code "EN" and name "chip" give "_en_chip".
    name = "_" + QuatarenPoker.getLanguageCode().toLowerCase() + "_" + name;
    int result = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    // getIdentifier returns 0 when no drawable has that name, so the default is used instead.
    // applyDrawable ignores 0, which means a missing name passed to setImageByName leaves the view
    // unchanged.
    if (result == 0) {
      Log.e("Quataren", "Resource not found for drawable: " + name);
      result = defaultId;
    }
    return result;
  }

  private static Drawable loadDrawable(Context context, int resId, BitmapFactory.Options options)
  {
    // High-density decodes use the bitwise complement so one resource can be cached at both
    // densities. For example, resId 5 maps to -6, and positive resource ids always become negative
    // keys.
    int key = options == sHighDpiOptions ? ~resId : resId;
    Drawable result = getCachedDrawable(key);
    if (result != null) {
      return result;
    }
    Resources resources = context.getResources();
    Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);

    BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
    Drawable.ConstantState state = drawable.getConstantState();
    // Only drawables that expose a ConstantState are cached; any others are still returned but are
    // decoded again on the next request.
    if (state != null) {
      synchronized (lock) {
        drawableCache.put(key, new WeakReference(state));
      }
    }
    return drawable;
  }

  /**
   * Drops only the low-density entries of these five resources, so their next load decodes them
   * again; every other entry stays.
   */
  public static void clearCache() {
    synchronized (lock) {
      SparseArray drawableCache = BitmapResources.drawableCache;
      drawableCache.remove(R.drawable.main_card_center_text_play_as_guest);
      drawableCache.remove(R.drawable.main_card_center_text_play);
      drawableCache.remove(R.drawable.main_card_left_text_register);
      drawableCache.remove(R.drawable.main_card_right_text_leaderboard);
      drawableCache.remove(R.drawable.main_card_right_text_log_in);
    }
  }

  public static void setImageResource(ImageView imageView, int resId)
  {
    if (sLowDpiOptions == null) {
      initOptions(imageView.getContext());
    }
    applyDrawable(imageView, resId, sLowDpiOptions);
  }

  private static void applyDrawable(ImageView imageView, int resId, BitmapFactory.Options options)
  {
    if (resId == 0) return;

    Drawable drawable = loadDrawable(imageView.getContext(), resId, options);
    if (drawable != null)
      imageView.setImageDrawable(drawable);
  }

  public static void setImageByName(ImageView imageView, String name)
  {
    if (sLowDpiOptions == null) {
      initOptions(imageView.getContext());
    }
    applyDrawable(imageView, getDrawableId(imageView.getContext(), name), sLowDpiOptions);
  }

  public static void setImageResourceHighDpi(ImageView imageView, int resId)
  {
    // Both option sets are built together, so this check triggers the same initialization as the
    // low-density checks.
    if (sHighDpiOptions == null) {
      initOptions(imageView.getContext());
    }
    applyDrawable(imageView, resId, sHighDpiOptions);
  }

  /**
   * inDensity tells the decoder which density the resource was drawn for, so bitmaps are scaled
   * from that value; the two values come from integer resources.
   */
  private static void initOptions(Context context) {
    sLowDpiOptions = new BitmapFactory.Options();
    sLowDpiOptions.inDensity = context.getResources().getInteger(R.integer.config_resourcesDefaultDpi);

    sHighDpiOptions = new BitmapFactory.Options();
    sHighDpiOptions.inDensity = context.getResources().getInteger(R.integer.config_resourcesTableDpi);
  }
}
