/*
 * Clamps a byte into [min, max], swapping reversed bounds after logging them; for example,
 * clamp(9, 5, 1) gives 5.
 */
package app.support;

import android.util.Log;

public abstract class MathUtils
{
  public static byte clamp(byte value, byte min, byte max)
  {
    if (min > max) {
      Log.e("MathExtended", "min > max");
      byte t = min;
      min = max;
      max = t;
    }
    if (value < min) {
      return min;
    }
    if (value > max) {
      return max;
    }
    return value;
  }
}
