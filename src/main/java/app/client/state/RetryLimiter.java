package app.client.state;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Limits retry attempts per id.
 */
public final class RetryLimiter {
  final static class Attempt {
    public boolean tryConsume() {
      if (isExhausted()) {
          return true;
      }
      count++;
      return false;
    }

    public boolean isExhausted() {
      return count >= 3;
    }

    byte count = 1;
  }

  private SparseArray counters;
  private long resetAt;
  private final static RetryLimiter instance = new RetryLimiter();

  public static RetryLimiter getInstance() {
    return instance;
  }

  private RetryLimiter() {
  }

  // Checks if the specified id exhausted the amount of retry attempts
  public boolean isBlocked(int tableId) {
    if (counters == null) {
      return false;
    }

    Attempt attempt = (Attempt)counters.get(tableId);
    return attempt != null && attempt.isExhausted();
  }

  // drops all counters once a minute has passed since the last reset
  public void resetIfExpired() {
    if ((SystemClock.uptimeMillis() - resetAt) / 1000 >= 60) {
      resetAt = SystemClock.uptimeMillis();
      counters = null;
    }
  }

  // try to consume an attempt, returns a bool that indicates if the id is blocked.
  public boolean tryAcquire(int tableId) {
    Attempt attempt;
    if (counters != null) {
      attempt = (Attempt)counters.get(tableId);
      if (attempt != null) {
        return attempt.tryConsume();
      }
    } else {
      counters = new SparseArray(4);
    }

    attempt = new Attempt();
    counters.put(tableId, attempt);
    return false;
  }
}
