package app.accessibility;

import android.view.accessibility.AccessibilityRecord;

/** Static helpers that set the scroll limits of an AccessibilityRecord. */
public abstract class RecordCompat {
  /**
   * Static forwarders to AccessibilityRecord; record must be non-null or the call throws.
   */
  public static void setMaxScrollX(AccessibilityRecord record, int value) {
    record.setMaxScrollX(value);
  }

  public static void setMaxScrollY(AccessibilityRecord record, int value) {
    record.setMaxScrollY(value);
  }
}
