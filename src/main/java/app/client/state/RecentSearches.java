package app.client.state;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * An LRU structure that stores a limited amount of recently used searches.
 */
public final class RecentSearches {
  private LinkedList recent;
  private HashSet knownLowercase;
  private static final RecentSearches instance = new RecentSearches();

  private RecentSearches() {
    knownLowercase = new HashSet();
    recent = new LinkedList();
  }

  public static RecentSearches getInstance() {
    return instance;
  }

  // Records an alias in a set that contains all known aliases
  public boolean addKnown(String s) {
    return knownLowercase.add(s.toLowerCase());
  }

  public void clearRecent() {
    recent.clear();
  }

  public String[] getRecent() {
    return (String[])recent.toArray(new String[recent.size()]);
  }

  public boolean isKnown(String s) {
    return knownLowercase.contains(s.toLowerCase());
  }

  public boolean removeKnown(String s) {
    return knownLowercase.remove(s.toLowerCase());
  }

  public void recordSearch(String alias) {
    if (recent.contains(alias) && isKnown(alias)) {
      return;
    }

    recent.remove(alias);
    if (recent.size() > 25) {
      recent.removeLast();
    }

    recent.addFirst(alias);
  }
}
