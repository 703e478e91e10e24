/*
 * Message carrying a byte-counted array of slots, each either a placeholder or a full entry with
 * three band bytes and an optional block of five codes. A bandA of -1 on the wire marks a
 * placeholder, and a bandC of -1 means no codes follow; writeTo reproduces these markers from the
 * Slot fields. count mirrors the array length after a read and bounds the write loop.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class SlotArrayPacket extends Message2 {
   private Slot[] slots;
   private int count;

   @Override
   protected void readFrom(WireInputStream in) throws IOException {
      super.readFrom(in);
      // A negative count byte makes this allocation throw.
      this.slots = new Slot[this.count = in.readByte()];

      for(int i = 0; i < this.slots.length; ++i) {
         byte slot = in.readByte();
         byte bandA = in.readByte();
         // A first band of -1 marks an empty placeholder slot
         if (bandA == -1) {
            this.slots[i] = new Slot(slot);
         } else {
            byte bandB = in.readByte();
            byte bandC = in.readByte();
            int[] codes;
            if (bandC != -1) {
               codes = new int[5];

               for(int j = 0; j < 5; ++j) {
                  codes[j] = in.readByte();
               }
            } else {
               codes = null;
            }

            this.slots[i] = new Slot(bandA, bandB, slot, bandC, codes);
         }
      }

   }

   @Override
   protected boolean isIncludable() {
      return true;
   }

   @Override
   protected void writeTo(WireOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeByte(this.count);

      // A packet never read has count 0, so only the zero count byte is written.
      for(int i = 0; i < this.count; ++i) {
         SlotArrayPacket.Slot slot = this.slots[i];
         out.writeByte(slot.slot);
         if (slot.placeholder) {
            out.writeByte(-1);
         } else {
            out.writeByte(slot.bandA);
            out.writeByte(slot.bandB);
            out.writeByte(slot.bandC);
            // The reader takes exactly five code bytes after a bandC other than -1, so codes must
            // hold five entries for the output to parse back.
            if (slot.codes != null) {
               int[] codes = slot.codes;
               int length = codes.length;

               for(int j = 0; j < length; ++j) {
                  int code = codes[j];
                  out.writeByte(code);
               }
            }
         }
      }

   }

   public Slot[] getSlots() {
      return this.slots;
   }

   public static final class Slot {
      public final boolean placeholder;
      public final int slot;
      public final int bandA;
      public final int bandB;
      public final int bandC;
      public final int[] codes;

      /**
       * Placeholders store bands as 0, not -1, so the placeholder test is what keeps them from
       * reporting a trailer.
       */
      public boolean hasTrailer() {
         return !this.placeholder && this.bandC != -1;
      }

      public Slot(int slot) {
         this.placeholder = true;
         this.slot = slot;
         this.bandA = 0;
         this.bandB = 0;
         this.bandC = 0;
         this.codes = null;
      }

      public Slot(int bandA, int bandB, int slot, int bandC, int[] codes) {
         this.placeholder = false;
         this.bandA = bandA;
         this.bandB = bandB;
         this.slot = slot;
         this.bandC = bandC;
         this.codes = codes;
         // Rejects a bandC other than -1 that comes without codes, so a slot whose hasTrailer is
         // true always has non-null codes.
         if (codes == null) {
            if (bandC != -1) {
               throw new IllegalStateException();
            }
         }
      }
   }
}
