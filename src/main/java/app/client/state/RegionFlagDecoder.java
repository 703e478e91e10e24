/*
 * Decodes one flag cell straight from the raw flags50px sheet with BitmapRegionDecoder instead of
 * loading the whole sheet. The decoder is built on the first call and kept; any failure yields
 * null, which CountryFlags takes as the signal to fall back to FlagDecoder.
 */
package app.client.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.InputStream;

import com.quataren.poker.R;

public class RegionFlagDecoder extends FlagDecoder {
  private BitmapRegionDecoder regionDecoder;
  private Rect regionRect = new Rect();
  private static RegionFlagDecoder instance2 = new RegionFlagDecoder();

  private RegionFlagDecoder() {
  }

  public static RegionFlagDecoder getInstance2() {
    if (instance2 == null) {
      instance2 = new RegionFlagDecoder();
    }
    return instance2;
  }

  @Override
  public Bitmap decodeFlag(Context context, int y, int x, int style) {
    try {
      if (regionDecoder == null) {
        InputStream in = context.getResources().openRawResource(R.raw.flags50px);
        try {
          regionDecoder = BitmapRegionDecoder.newInstance(in, /* isShareable */false);
        } finally {
          in.close();
        }
      }
      regionRect.left = x * 50;
      regionRect.top = y * 50;
      regionRect.right = regionRect.left + 50;
      // Same geometry as FlagDecoder: 50 pixels wide from x*50, style pixels tall from y*50; the
      // Rect is reused between calls.
      regionRect.bottom = regionRect.top + style;
      return regionDecoder.decodeRegion(regionRect, null);
    } catch (Throwable t) {
      // NOOP
    }

    return null;
  }
}
