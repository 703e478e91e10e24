/*
 * Releases a resource by its runtime type: executors are shut down and awaited, TypedArray
 * recycled, the media objects released, and other AutoCloseables closed.
 */
package app.io.closing;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;

public abstract class Closeables {
  public static void close2(Object resource) throws Exception {
    switch (resource) {
      case ExecutorService es -> ExecutorServices.shutdownAndAwait(es);
      case TypedArray ta -> ta.recycle();
      case MediaMetadataRetriever mmr -> mmr.release();
      case MediaDrm md -> md.release();
      case AutoCloseable c -> c.close();
      // Null and unsupported types throw IllegalArgumentException.
      case null, default -> CloseableFallback.rejectUnknown(resource);
    }
  }
}
