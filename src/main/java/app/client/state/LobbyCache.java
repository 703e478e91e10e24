/*
 * Keeps the most recent lobby entry list received from the server, expiring it one minute of
 * uptime after it arrived. onMessage feeds it: a full list (type 18) replaces the cache, a type 17
 * record of kind 1 changes one entry's value in place, and kinds 4 to 6 or a type 13 message clear
 * it. filterAvailable reads the cache to offer root entries that have a value and are neither in
 * the watchlist nor blocked by RetryLimiter.
 */
package app.client.state;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;

import app.wire.Message2;
import packet.ExtendedRecord;
import packet.EntryListMessage;

public final class LobbyCache {
  private final static String tag = LobbyCache.class.getSimpleName();
  private final static LobbyCache instance = new LobbyCache();
  /**
   * Timeout in milliseconds, compared against SystemClock.uptimeMillis, which does not advance
   * during deep sleep.
   */
  private static long cacheTimeoutMs = 1 * 60 * 1000;
  private ArrayList cachedList;
  private long cachedAt;

  private void clearCache() {
    cachedList = null;
  }

  public static LobbyCache getInstance() {
    return instance;
  }

  private LobbyCache() {
  }

  private void setCache(ArrayList entries) {
    this.cachedList = entries;
    cachedAt = SystemClock.uptimeMillis();
  }

  private void applyUpdate(int count, int sequence) {
    ArrayList cache = getCache();
    if (cache != null) {
      for (int i = 0, l = cache.size(); i < l; i++) {
        EntryListMessage.Entry e = (EntryListMessage.Entry)cache.get(i);
        // Only the first entry whose id equals the record's count field gets the new value; an
        // unknown id changes nothing.
        if (e.id == count) {
          e.setValue(sequence);
          return;
        }
      }
    }
  }

  public ArrayList getCache() {
    // Expiry is checked lazily on read; e.g. a list stored at uptime 10,000 ms is dropped by the
    // first read after 70,000 ms.
    if (cachedList != null && SystemClock.uptimeMillis() - cachedAt > cacheTimeoutMs) {
      cachedList = null;
    }

    return cachedList;
  }

  // returns a filtered list of available entries from the cache
  public ArrayList filterAvailable(HashSet watchlist, boolean useLimiter) {
    ArrayList cache = getCache();
    // null means there is no current list, as opposed to an empty result list.
    if (cache == null) {
      return null;
    }

    EntryListMessage.Entry e;
    ArrayList names = new ArrayList<EntryListMessage.Entry>(cache.size() / 2 + 1);
    RetryLimiter limiter = null;
    if (useLimiter) {
      limiter = RetryLimiter.getInstance();
    }

    for (int i = 0, l = cache.size(); i < l; i++) {
      e = (EntryListMessage.Entry)cache.get(i);
      if (e.isRoot() && e.hasValue() && (watchlist == null || !watchlist.contains(e.id)) && (limiter == null || !limiter.isBlocked(e.id))) {
        names.add(e);
      }
    }

    return names;
  }

  public void onMessage(Message2 message) {
    EntryListMessage message2;
    byte kind;
    switch (message.getType()) {
      case 18:
        message2 = (EntryListMessage)message;
        setCache(message2.getEntries());
        break;
      case 17:
        ExtendedRecord message3 = (ExtendedRecord)message;
        if ((kind = message3.getKind()) == 1) {
          applyUpdate(message3.getCount(), message3.getSequence());
        } else if (kind == 4 || kind == 5 || kind == 6) {
          clearCache();
        }
        break;
      case 13:
        clearCache();
        break;
    }
  }
}
