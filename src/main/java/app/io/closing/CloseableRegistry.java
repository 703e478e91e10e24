package app.io.closing;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A thread-safe registry of closeable resources, kept by key,
 * that closes them all at once.
 */
public final class CloseableRegistry {
  private final Object lock = new Object();
  private final Map<String, AutoCloseable> closeablesByKey = new LinkedHashMap<>();
  private final Set<AutoCloseable> closeablesSet = new LinkedHashSet<>();
  private volatile boolean closed;

  /**
   * Registers a closeable under the given key.
   * If the registry is already closed, closes the resource immediately.
   * If a resource was previously registered under this key, it is closed.
   *
   * @param key a unique identifier for this resource
   * @param closeable the resource to register
   */
  public void register(String key, AutoCloseable closeable) {
    Intrinsics.checkNotNullParameter(key, "key");
    Intrinsics.checkNotNullParameter(closeable, "closeable");
    if (closed) {
      closeWithoutThrowing(closeable);
      return;
    }

    AutoCloseable previous;
    synchronized (lock) {
      previous = closed ? closeable : closeablesByKey.put(key, closeable);
    }
    closeWithoutThrowing(previous);
  }

  /**
   * Retrieves a previously registered closeable by its key.
   *
   * @param key the key used during registration
   * @return the closeable instance, or null if not found
   */
  public AutoCloseable getCloseable(String key) {
    Intrinsics.checkNotNullParameter(key, "key");
    synchronized (lock) {
      return closeablesByKey.get(key);
    }
  }

  /**
   * Closes all registered resources (both map-based and set-based).
   * After this call, the registry is marked as closed and cannot be reused.
   * Subsequent calls to {@link #register} will close the resource immediately.
   */
  public void close() {
    if (closed) {
      return;
    }

    closed = true;

    synchronized (lock) {
      for (AutoCloseable c : closeablesByKey.values()) {
        closeSafely(this, c);
      }
      for (AutoCloseable c : closeablesSet) {
        closeSafely(this, c);
      }
      closeablesSet.clear();
      Unit t = Unit.INSTANCE;
    }
  }

  /**
   * Closes a closeable resource, wrapping any exception it throws.
   * Null values are silently ignored.
   *
   * @param closeable the resource to close
   * @throws RuntimeException if closing throws an exception
   */
  private void closeWithoutThrowing(AutoCloseable closeable) {
    if (closeable == null) return;
    try {
      Closeables.close2(closeable);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static void closeSafely(CloseableRegistry registry, AutoCloseable c) {
    try {
      registry.closeWithoutThrowing(c);
    } catch (RuntimeException ignored) {
      // keep closing the remaining resources
    }
  }
}
