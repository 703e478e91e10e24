/*
 * Holds one string resource id as a compile-time int constant.
 */
package app.res.ids;

public abstract class StringIds {
  public static final int resourceId = 0x7F1301A7;
}
