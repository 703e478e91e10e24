/*
 * Shuts down an executor and blocks until it terminates, leaving the common ForkJoinPool alone. An
 * interrupt switches to shutdownNow once, keeps waiting, and sets the thread's interrupt flag
 * again afterwards.
 */
package app.io.closing;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorServices {
  public static void shutdownAndAwait(ExecutorService es) {
    if (es == ForkJoinPool.commonPool()) return;
    if (es.isTerminated()) return;
    es.shutdown();
    boolean interrupted = false;
    while (true) {
      try {
        if (es.awaitTermination(1L, TimeUnit.DAYS)) break;
      } catch (InterruptedException e) {
        if (!interrupted) {
          interrupted = true;
          es.shutdownNow();
        }
      }
    }
    if (interrupted) Thread.currentThread().interrupt();
  }
}
