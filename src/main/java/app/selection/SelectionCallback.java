/*
 * Callback asking whether a SelectionTarget may be selected or dragged.
 */
package app.selection;

import app.callback.Callback;

public interface SelectionCallback extends Callback {
  boolean canSelect(SelectionTarget parCollection);
  boolean canDrag(SelectionTarget parCollection);
}
