/*
 * Tests for a power of two: clearing the lowest set bit leaves zero.
 */
package app.slot;

public abstract class MathUtils {

    public static boolean isPowerOfTwo(int i) {
        return i != 0 && (i & (i - 1)) == 0;
    }
}
