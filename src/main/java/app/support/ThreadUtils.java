/*
 * Sleeps the calling thread; an interrupt ends the sleep early and is swallowed.
 */
package app.support;

public abstract class ThreadUtils
{
  public static void sleep(long periodInMillis)
  {
    try {
      Thread.sleep(periodInMillis);
    }
    catch (InterruptedException ignored)
    {
    }
  }
}
