package com.quataren.poker.util;

import android.util.Log;

/**
 * Contains extended library functions for usual Java functions
 */
public final class MathExtended {
    private final static String TAG = "MathExtended";

    private MathExtended() {
    }


    /**
     * Force range of a byte: a value outside the range is clamped to the nearest limit.
     * Swaps min and max if they are given in the wrong order.
     *
     * @param val (original)
     * @param min (min)
     * @param max (max)
     * @return byte, final adjusted value
     */
    public static byte forceRange(byte val, byte min, byte max) {
        // Example: forceRange(20, 10, 5) swaps the limits to 5..10 and returns 10.
        if (min > max) {
            Log.e(TAG, "min > max");
            final byte tmp = max;
            max = min;
            min = tmp;
        }
        if (val < min) {
            val = min;
        } else if (val > max) {
            val = max;
        }
        return val;
    }
}
