/*
 * Message with a type byte and, when flag seven is set, a body of tag, name, mode, level, code
 * list and stamp; the last two are optional on read. The full constructor sets flag seven exactly
 * when a name is given and sets flag six from defined.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import packet.ListCodec;

public final class DescriptorPacket extends Message2 {
   private byte type;
   private int tag;
   private String name;
   private byte mode;
   private byte level;
   private int[] codes;
   private long stamp;

   /**
    * No-argument form used for reading; readFrom fills the fields.
    */
   public DescriptorPacket() {
   }

   public int getTag() {
      return this.tag;
   }

   public String getName() {
      return this.name;
   }

   /**
    * Zero stands for no stamp, which is also what readFrom leaves when the stamp is absent.
    */
   public boolean isStampSet() {
      return this.stamp != 0L;
   }

   @Override
   protected void readFrom(WireInputStream in) throws IOException {
      super.readFrom(in);
      this.type = in.readByte();
      // Flag seven comes from the base read, so the body is read only when the sender set it.
      if (this.hasFlagSeven()) {
         this.tag = in.readInt();
         this.name = in.readUTF();
         this.mode = in.readByte();
         this.level = in.readByte();
         // Codes and stamp are optional trailing fields
         if (in.hasAvailable()) {
            this.codes = ListCodec.readIntArray(in);
            if (in.hasAvailable()) {
               this.stamp = in.readVarLong();
            }
         }
      }

   }

   @Override
   protected void writeTo(WireOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeByte(this.type);
      if (this.name != null) {
         out.writeInt(this.tag);
         out.writeUTF(this.name);
         out.writeByte(this.mode);
         out.writeByte(this.level);
         // Codes and stamp are always written with the body, so a re-read packet has both.
         ListCodec.writeIntArray(this.codes, out);
         out.writeVarLong(this.stamp);
      }

   }

   public byte getMode() {
      return this.mode;
   }

   public byte getLevel() {
      return this.level;
   }

   public int[] getCodes() {
      return this.codes;
   }

   public long getStamp() {
      return this.stamp;
   }

   public boolean isDefined() {
      return this.hasFlagSix();
   }

   public byte getType3() {
      return this.type;
   }

   public DescriptorPacket(int id, byte type) {
      // With no name, no body is written; mode and level default to -1 and the packet is not
      // marked defined.
      this(id, type, 0, null, (byte)(-1), (byte)(-1), null, false, 0L);
   }

   public DescriptorPacket(int id, byte type, int tag, String name, byte mode, byte level, int[] codes, boolean defined, long stamp) {
      super(35, id);
      this.type = type;
      this.tag = tag;
      this.name = name;
      this.mode = mode;
      this.level = level;
      this.codes = codes;
      this.stamp = stamp;
      if (name != null) {
         this.setFlagSeven();
      }

      if (defined) {
         this.setFlagSix();
      }

   }
}
