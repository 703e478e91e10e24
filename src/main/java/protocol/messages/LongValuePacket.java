/*
 * Message holding one long written as a variable-length long after the base fields, read back in
 * the same order writeTo emits it.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class LongValuePacket extends Message2 {
   private long value;

   @Override
   protected void readFrom(WireInputStream in) throws IOException {
      super.readFrom(in);
      this.value = in.readVarLong();
   }

   @Override
   protected void writeTo(WireOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeVarLong(this.value);
   }

   public long getValue() {
      return this.value;
   }
}
