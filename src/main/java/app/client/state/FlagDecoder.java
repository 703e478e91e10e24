/*
 * Crops single flags out of one sprite-sheet bitmap, flags50px, which is decoded on the first call
 * and kept for all later calls.
 */
package app.client.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quataren.poker.R;

public class FlagDecoder {
  private Bitmap flagBitmap;
  private static FlagDecoder instance = new FlagDecoder();

  protected FlagDecoder() {
  }

  public static FlagDecoder getInstance() {
    if (instance == null) {
      instance = new FlagDecoder();
    }
    return instance;
  }

  public Bitmap decodeFlag(Context context, int y, int x, int style) {
    if (flagBitmap == null) {
      flagBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.flags50px);

    }
    // The cell at column x, row y is 50 pixels wide; style gives its height.
    return Bitmap.createBitmap(flagBitmap, x * 50, y * 50, 50, style);
  }
}
