/*
 * Holds one layout resource id as a compile-time int constant.
 */
package app.res.ids;

public abstract class LayoutIds {
  public static final int resourceId = 0x7F040083;
}
