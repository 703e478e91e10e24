/*
 * Clickable text span that, when clicked, puts its id into a Bundle under a fixed key and calls
 * performAction on the stored node info, passing the stored position as the action.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/** A clickable span that hands its id to the handler when clicked. */
public final class AccessibilitySpan extends ClickableSpan {
  private final int id;
  private final AccessibilityNodeInfoCompat handler;
  private final int position;

  public AccessibilitySpan(int id, AccessibilityNodeInfoCompat handler, int position) {
    this.id = id;
    this.handler = handler;
    this.position = position;
  }

  public void onClick(View widget) {
    Bundle bundle = new Bundle();
    bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", id);
    handler.performAction(position, bundle);
  }
}
