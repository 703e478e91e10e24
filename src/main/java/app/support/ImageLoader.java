/*
 * Loads drawable resources into ImageViews on a background thread, with an in-memory LRU cache.
 * RequestBuilder.load() creates the shared instance on first use and calls loadInto. loadInto
 * shows a cached bitmap at once, or shows a placeholder and queues a LoadRequest. processNext
 * hands the newest request to the single reusable DecodeTask on a one-thread executor. The task
 * posts to the handler, whose deliverResult caches the bitmap, applies it if the view still wants
 * it, notifies the listener and moves on. The loading flag keeps a single decode in flight, which
 * is what lets one DecodeTask be reused.
 */
package app.support;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageLoader
{
  private static final String TAG = "j";

  private static ImageLoader instance = null;

  /**
   * Created without a looper argument, so it binds to the thread that constructed the loader, and
   * deliverResult runs there.
   */
  private final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      ImageLoader.this.deliverResult();
    }
  };

  private final LruBitmapCache cache = new LruBitmapCache();
  /**
   * New requests are added at the end and taken from the end, so the newest runs first; enqueue
   * keeps at most one pending entry per view.
   */
  private final LinkedList requestQueue  = new LinkedList();
  private final Executor executor = Executors.newSingleThreadExecutor();
  /**
   * True while a request is with DecodeTask; processNext does nothing until deliverResult clears
   * it.
   */
  private boolean loading;
  private DecodeTask decodeTask = new DecodeTask();
  /**
   * One-entry cache of the last decoded placeholder, so repeated placeholders are not decoded
   * again.
   */
  private int cachedResId;
  private Bitmap cachedBitmap;

  private ImageLoader()
  {
  }

  public static void flushCache()
  {
    if (instance != null)
      instance.clearBitmaps();
  }

  /**
   * Stamps the view's tag with the requested id before anything else, so a request created now
   * captures it and can later be compared. On a cache hit, the listener is notified only when a
   * view was given.
   */
  private void loadInto(ImageView image, int placeholderResId, int resId, boolean cacheResult, ImageLoadListener listener)
  {
    // A zero id with a view clears the image; a zero id without a view does nothing.
    if (resId == 0) {
      if (image != null) {
        setBitmapIfTagMatches(image, null, null);
        return;
      }
    }
    else {
      if (image != null) {
        image.setTag(Integer.valueOf(resId));
      }
      // A null tag applies the bitmap unconditionally, and cache.get marks the entry as most
      // recently used.
      if (cache.containsKey(resId)) {
        if (image != null) {
          setBitmapIfTagMatches(image, (Bitmap)cache.get(resId), null);
          if (listener != null) {
            listener.onBitmapLoaded(resId, (Bitmap)cache.get(resId));
          }
        }
      }
      else  {
        if (image != null) {
          if (placeholderResId != 0)
            setPlaceholder(image, placeholderResId);
          else {
            setBitmapIfTagMatches(image, null, null);
          }
        }

        enqueue(image, resId, cacheResult, listener);

        if (listener != null)
          listener.onLoadStarted();
      }
    }
  }

  private void processNext()
  {
    if ((this.loading) || (this.requestQueue.isEmpty()))
      return;
    this.loading = true;
    // Example: if A, B and C are queued while a decode runs, they are processed as C, B, A.
    LoadRequest request = (LoadRequest)this.requestQueue.removeLast();

    // An earlier decode may already have cached this id, so the bitmap is served directly and the
    // next request is tried.
    if (this.cache.containsKey(request.resId))
    {
      if (request.view != null) {
        setBitmapIfTagMatches(request.view, (Bitmap)this.cache.get(request.resId), request.tag);

        if (request.listener != null) {
          request.listener.onBitmapLoaded(request.resId, (Bitmap)this.cache.get(request.resId));
        }
      }

      this.loading = false;
      processNext();
      return;
    }

    // setRequest resets the previous result first, because the same task object serves every
    // request.
    this.decodeTask.setRequest(request);

    this.executor.execute(this.decodeTask);
  }

  /**
   * Runs on the handler's thread after the worker posts its message. Each result code chooses how
   * the stored bitmap and listener are handled.
   */
  private void deliverResult()
  {
    if (this.decodeTask != null) {
      LoadRequest request = this.decodeTask.request;

      switch (this.decodeTask.resultCode) {
      case 0:
        if (request.bitmap != null) {
          // Requests with useCache false are still shown but leave the cache unchanged.
          if (request.useCache) {
            this.cache.put(request.resId, request.bitmap);
          }
          if (request.view != null) {
            setBitmapIfTagMatches(request.view, request.bitmap, request.tag);
          }
        }
        if (request.listener == null) break;
        request.listener.onBitmapLoaded(request.resId, request.bitmap); break;
      case 1:
        if (request.listener != null) {
          request.listener.onLoadFailed();
        }
        break;
      case 2:
        if (request.listener != null) {
          request.listener.onLoadCleared();
        }
        break;
      case 3:
        // Out of memory empties the whole bitmap cache to free space, then reports failure.
        clearBitmaps();

        if (request.listener != null) {
          request.listener.onLoadFailed();
        }
        break;
      case 4:
        if (request.listener != null) {
          request.listener.onLoadFailed();
        }
      }
    }

    // Runs for every result, so one failure never stalls the queue.
    this.loading = false;
    processNext();
  }

  private void setBitmapIfTagMatches(ImageView image, Bitmap bitmap, Object tag)
  {
    // Example: if a view asked for A and then B, its tag is B, so A's late result is skipped
    // instead of overwriting B.
    if ((tag != null) && (!tag.equals(image.getTag()))) return;
    image.setImageBitmap(bitmap);
  }

  private void setPlaceholder(ImageView image, int resId) {
    if (this.cachedResId != resId) {
      this.cachedBitmap = BitmapFactory.decodeResource(image.getResources(), resId, BitmapResources.getDecodeOptions(image.getContext()));
      this.cachedResId = resId;
    }
    image.setImageBitmap(this.cachedBitmap);
  }

  /**
   * Only the LRU cache is emptied; the placeholder bitmap is kept.
   */
  public void clearBitmaps() {
    if (!this.cache.isEmpty()) {
      Log.d(TAG, "Flushing cache from " + this.cache.size() + " bitmaps.");
      this.cache.clear();
    }
  }

  public void enqueue(ImageView image, int resId, boolean useCache, ImageLoadListener listener) {
    if (image != null) {
      // Removes the first queued request for the same view, so only that view's latest image gets
      // decoded; requests without a view are never replaced.
      for (Iterator i = this.requestQueue.iterator(); i.hasNext(); ) {
        LoadRequest request = (LoadRequest)i.next();
        if (image.equals(request.view)) {
          i.remove();
          break;
        }
      }
    }

    this.requestQueue.add(new LoadRequest(image, resId, useCache, listener));
    processNext();
  }

  private static final class LruBitmapCache extends LinkedHashMap
  {
    private static final long serialVersionUID = 5589439350962260725L;

    public LruBitmapCache()
    {
      // Access order with a limit of 100: the 101st insert evicts the least recently used bitmap.
      super(100, 1.0F, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest)
    {
      return size() > 100;
    }
  }

  private class DecodeTask
    implements Runnable
  {
    public LoadRequest request;
    // 0: decoded, 1: read failed, 3: out of memory
    public int resultCode;
    BitmapFactory.Options options = new BitmapFactory.Options();

    Bitmap bitmap;

    public DecodeTask()
    {
      this.options.inInputShareable = true;
      this.options.inPurgeable = true;
    }

    private void reset() {
      this.resultCode = 0;
      this.options.inSampleSize = 1;
      this.bitmap = null;
    }

    /**
     * Decodes with BitmapResources' low-density options. A null bitmap becomes result 1 and out of
     * memory becomes result 3, and every path posts exactly one message, so loading is always
     * cleared.
     */
    private void decodeResource()
    {
      try
      {
        Resources resources = this.request.view.getResources();

        this.bitmap = BitmapFactory.decodeResource(resources, this.request.resId, BitmapResources.getDecodeOptions(this.request.view.getContext()));

        if (this.bitmap == null)
        {
          throw new Exception("failed to read resource");
        }

        this.resultCode = 0;
        this.request.bitmap = this.bitmap;
        ImageLoader.this.handler.sendEmptyMessage(0);
      } catch (OutOfMemoryError exception) {
        this.resultCode = 3;
        Log.d(TAG, "Read failed, OutOfMemoryError: " + exception.getMessage());
        ImageLoader.this.handler.sendEmptyMessage(0);
      } catch (Exception exception) {
        this.resultCode = 1;
        Log.d(TAG, "Read failed: " + exception.getMessage());
        ImageLoader.this.handler.sendEmptyMessage(0);
      }
    }

    public void setRequest(LoadRequest request) {
      reset();
      this.request = request;
    }

    @Override
    public void run() {
      // Lowers the priority of the executor's single worker thread, which stays lowered for later
      // tasks.
      Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
      decodeResource();
    }
  }

  private static class LoadRequest
  {
    public ImageView view;
    public int resId;
    public boolean useCache;
    public Object tag = null;

    public ImageLoadListener listener = null;

    public Bitmap bitmap = null;

    public LoadRequest(ImageView view, int resId, boolean useCache, ImageLoadListener listener)
    {
      this.view = view;
      this.resId = resId;
      this.listener = listener;
      this.useCache = useCache;
      // The captured tag is the Integer id just set by loadInto, and setBitmapIfTagMatches
      // compares it against the view's current tag.
      if (view != null)
        this.tag = view.getTag();
    }
  }

  public static class RequestBuilder {
    private ImageView target = null;
    private int resId = 0;
    private int placeholderResId = 0;
    private boolean useCache = true;
    private ImageLoader.ImageLoadListener listener = null;

    public void load() {
      if (instance == null)
        instance = new ImageLoader();
      instance.loadInto(this.target, this.placeholderResId, this.resId, this.useCache, this.listener);
    }

    public RequestBuilder placeholder(int placeholderResId) {
      this.placeholderResId = placeholderResId;
      return this;
    }

    public RequestBuilder listener(ImageLoader.ImageLoadListener listener) {
      this.listener = listener;
      return this;
    }

    public RequestBuilder resource(int resId) {
      this.resId = resId; return this;
    }

    public RequestBuilder into(ImageView target) {
      this.target = target; return this;
    }
  }

  public abstract interface ImageLoadListener
  {
    public abstract void onLoadStarted();

    public abstract void onBitmapLoaded(int resId, Bitmap bitmap);

    public abstract void onLoadFailed();

    public abstract void onLoadCleared();
  }

  /**
   * Routes both failure and clearing to onFinished, and leaves onBitmapLoaded for subclasses to
   * implement.
   */
  public static abstract class SimpleLoadListener
    implements ImageLoadListener
  {
    @Override
    public void onLoadStarted()
    {
    }

    @Override
    public void onLoadFailed()
    {
      onFinished();
    }

    @Override
    public void onLoadCleared() {
      onFinished();
    }

    public void onFinished()
    {
    }
  }
}
