/*
 * Checked wrapper for any exception; serialize uses it for I/O failures.
 */
package app.wire;

public class WireException extends Exception {
   public WireException(Exception ex) {
      super(ex);
   }
}
