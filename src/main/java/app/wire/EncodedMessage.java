/*
 * Pairs a byte array with the count of valid bytes at its start.
 */
package app.wire;

public final class EncodedMessage {
   public final byte[] bytes;
   public final int size;

   public EncodedMessage(byte[] bytes, int size) {
      this.bytes = bytes;
      this.size = size;
   }
}
