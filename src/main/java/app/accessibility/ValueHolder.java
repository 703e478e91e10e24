package app.accessibility;

/** A simple holder class that stores an arbitrary value and provides it on demand. */
public class ValueHolder {
  /**
   * Fixed at construction; it may be null.
   */
  private final Object value;

  public ValueHolder(Object parValue) {
    value = parValue;
  }

  public Object getValue() {
    return value;
  }
}
