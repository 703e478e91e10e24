/*
 * Keeps key/value entries in a doubly linked list in insertion order, with a counted size and key
 * lookup through findNode. Every iterator handed out is registered in a weak map. remove notifies
 * each registered iterator before relinking the neighbours, so an iterator whose current or end
 * node goes away steps past it. Iterators walk head to tail (iterator, forwardIterator) or tail to
 * head (descendingIterator). equals compares entries in ascending order, and entries cannot be
 * changed once added.
 */
package app.linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/** Insertion-ordered linked list of key/value entries whose iterators stay valid across removals. */
public class LinkedEntryMap implements Iterable<Map.Entry> {
  Node head;
  private Node tail;
  /**
   * Keys are the live iterators, and each one is a RemovalListener. Weak keys let an iterator that
   * nobody holds drop out of notification. The Boolean values are never read.
   */
  private final WeakHashMap iterators = new WeakHashMap();
  private int count = 0;

  public Map.Entry eldest() {
    return head;
  }

  public Iterator<Map.Entry> descendingIterator() {
    // Starts at tail and ends at head, so this walks from newest to oldest.
    DescendingIterator iterator = new DescendingIterator(tail, head);
    iterators.put(iterator, Boolean.valueOf(false));
    return (Iterator) iterator;
  }

  protected Node findNode(Object parKey) {
    Node node;
    // Linear scan from head using the node key's equals; returns null when no key matches.
    // Subclasses may replace this lookup.
    for (node = head; node != null && !((Object) node.key).equals(parKey); node = node.next)
      ;

    return node;
  }

  public boolean equals(Object parObj) {
    if (parObj == this)
      return true;
    if (!(parObj instanceof LinkedEntryMap))
      return false;
    else {
      if (this.size() != ((LinkedEntryMap) parObj).size())
        return false;
      else {
        Iterator thisIterator = this.iterator();
        Iterator otherIterator = ((LinkedEntryMap) parObj).iterator();

        do {
          boolean hasNext = thisIterator.hasNext();
          boolean result = false;
          // Once either side is exhausted, the lists are equal only if both are.
          if (!hasNext || !otherIterator.hasNext()) {
            if (!thisIterator.hasNext() && !otherIterator.hasNext())
              result = true;

            return result;
          }

          Map.Entry entry = (Map.Entry) thisIterator.next();
          Object other = otherIterator.next();
          if (entry == null && other != null)
            return false;

          if (entry != null) {
            boolean same = entry.equals(other);
            if (!same)
              return false;
          }

        } while (true);
      }
    }
  }

  public ForwardIterator forwardIterator() {
    ForwardIterator iterator = new ForwardIterator();
    iterators.put(iterator, Boolean.FALSE);
    return iterator;
  }

  public Map.Entry newest() {
    return tail;
  }

  public int hashCode() {
    int hash = 0;
    Iterator iterator = iterator();

    // Summing the entry hashes makes the result independent of order.
    while (iterator.hasNext())
      hash += ((Map.Entry) iterator.next()).hashCode();

    return hash;
  }

  Node appendNode(Object parKey, Object parItem) {
    Node node = new Node(parKey, parItem);
    // count changes only here and in remove, so size() stays in step with the links.
    ++count;
    Node last = tail;
    if (last == null) {
      head = node;
      tail = node;
      return node;
    } else {
      last.next = node;
      node.prev = last;
      tail = node;
      return node;
    }
  }

  /** Returns a new ascending iterator. */
  public Iterator<Map.Entry> iterator() {
    AscendingIterator iterator = new AscendingIterator(head, tail);
    iterators.put(iterator, Boolean.FALSE);
    return iterator;
  }

  public Object getOrPut(Object parKey, Object parItem) {
    // An existing key keeps its first value: the new item is dropped and the stored value is
    // returned. A null result means the pair was appended.
    Node node = findNode(parKey);
    if (node != null)
      return node.value;

    appendNode(parKey, parItem);
    return null;
  }

  public Object remove(Object parKey) {
    Node node = findNode(parKey);
    if (node == null)
      return null;

    --count;

    // Notify active iterators about node removal.
    if (!iterators.isEmpty()) {
      Iterator listeners = iterators.keySet().iterator();
      while (listeners.hasNext()) {
        RemovalListener listener = ((RemovalListener) listeners.next());
        listener.onRemove(node);
      }
    }

    // Rebind adjacent nodes.
    Node prev = node.prev;
    if (prev != null)
      prev.next = node.next;
    else
      head = node.next;

    Node next = node.next;
    if (next != null)
      next.prev = prev;
    else
      tail = prev;

    // Unbind removed node.
    node.next = null;
    node.prev = null;

    // Return removed value.
    return node.value;
  }

  public int size() {
    return count;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    Iterator it = iterator();

    while (it.hasNext()) {
      sb.append(it.next().toString());
      if (it.hasNext())
        sb.append(", ");
    }
    sb.append("]");
    return sb.toString();
  }

  // Told about every node removed while the listener is registered.
  public abstract static class RemovalListener {
    abstract void onRemove(Node parNode);
  }

  static class AscendingIterator extends LinkedIterator {
    AscendingIterator(Node head, Node tail) {
      super(head, tail);
    }

    /**
     * The base class advances with prevOf, so the two are swapped here. prevOf follows next, and
     * nextOf follows prev, which pulls the end node back when it is removed.
     */
    Node nextOf(Node parNode) {
      return parNode.prev;
    }

    Node prevOf(Node parNode) {
      return parNode.next;
    }
  }

  private static class DescendingIterator extends LinkedIterator {
    DescendingIterator(Node head, Node tail) {
      super(head, tail);
    }

    /**
     * Built from tail toward head, so advancing with prevOf follows prev. nextOf follows next to
     * move a removed end node back toward the tail, where iteration began.
     */
    Node nextOf(Node parNode) {
      return parNode.next;
    }

    Node prevOf(Node parNode) {
      return parNode.prev;
    }
  }

  public class ForwardIterator extends RemovalListener implements Iterator {
    private Node current;
    private boolean first = true;

    ForwardIterator() {}

    void onRemove(Node removedNode) {
      // Example: with A, B, C and current B removed, current becomes A and next() returns C. If
      // current A is removed instead, current becomes null and first becomes true, so next()
      // restarts at the new head B.
      if (removedNode == this.current) {
        this.current = this.current.prev;
        this.first = this.current == null;
      }
    }

    public boolean hasNext() {
      if (first)
        return head != null;
      return current != null && current.next != null;
    }

    public Map.Entry next() {
      if (first) {
        first = false;
        current = head;
      } else
        current = current != null ? current.next : null;

      return current;
    }
  }

  private static abstract class LinkedIterator extends RemovalListener implements Iterator {
    Node last, current;

    LinkedIterator(Node firstNode, Node lastNode) {
      last = lastNode;
      current = firstNode;
    }

    /** @return the node following current in iteration order, or null once last is reached */
    private Node advance() {
      Node next = current;
      // Returns null when current is already the end node or the end has been cleared, which is
      // how hasNext turns false.
      return (next != last && last != null) ? prevOf(next) : null;
    }

    public void onRemove(Node removedNode) {
      // A removed node that is both current and end ends the iteration outright, so neither field
      // is moved onto a neighbour.
      if (last == removedNode && removedNode == current) {
        current = null;
        last = null;
      }

      if (last == removedNode)
        last = nextOf(last);
      if (current == removedNode)
        current = advance();
    }

    public Map.Entry next() {
      Node node = current;
      current = advance();
      return node;
    }

    public boolean hasNext() {
      return current != null;
    }

    abstract Node nextOf(LinkedEntryMap.Node parNode);

    abstract Node prevOf(LinkedEntryMap.Node parNode);
  }

  /** Doubly linked list entry. */
  static class Node implements Map.Entry {
    final Object key;
    final Object value;
    Node next;
    Node prev;

    Node(Object parKey, Object parItem) {
      key = parKey;
      value = parItem;
    }

    public boolean equals(Object parObj) {
      if (parObj == this)
        return true;

      if (!(parObj instanceof Node))
        return false;

      Node other = (Node) parObj;
      // Two entries match only when both key and value are equal, which the list-level equals
      // relies on.
      return (key.equals(other.key) && value.equals(other.value));
    }

    public Object getKey() {
      return key;
    }

    public Object getValue() {
      return value;
    }

    public int hashCode() {
      return key.hashCode() ^ value.hashCode();
    }

    public Object setValue(Object parNewValue) {
      throw new UnsupportedOperationException("An entry modification is not supported");
    }

    public String toString() {
      return key + "=" + value;
    }
  }
}
