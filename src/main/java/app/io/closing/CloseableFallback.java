/*
 * Throws IllegalArgumentException for any resource Closeables cannot release.
 */
package app.io.closing;

public abstract class CloseableFallback {
  public static void rejectUnknown(Object resource) {
    throw new IllegalArgumentException();
  }
}
