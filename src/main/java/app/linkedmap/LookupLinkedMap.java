package app.linkedmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a HashMap from key to node so lookups no longer scan the list. getOrPut and remove keep the
 * index in step with the links.
 */
public class LookupLinkedMap extends LinkedEntryMap {
  private final HashMap index = new HashMap();

  /** Returns true if a value corresponds to the given key. */
  public boolean contains(Object parKey) {
    return index.containsKey(parKey);
  }

  protected Node findNode(Object parKey) {
    return (Node) index.get(parKey);
  }

  public Object getOrPut(Object key, Object item) {
    Node existing = findNode(key);
    if (existing != null)
      return existing.value;
    else {
      Node added = appendNode(key, item);
      index.put(key, added);
      return null;
    }
  }

  public Object remove(Object key) {
    // The base remove finds the node through this class's findNode, so the key must stay in the
    // index until this call returns.
    Object value = super.remove(key);
    index.remove(key);
    return value;
  }

  public Map.Entry getEntry(Object parKey) {
    if (contains(parKey))
      return ((Node) index.get(parKey)).prev;

    return null;
  }
}
