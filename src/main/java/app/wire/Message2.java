/*
 * Base of the wire message hierarchy. A message starts with one flags byte: the low six bits give
 * its type and bits 6 and 7 are optional flags. Types 30 and above follow it with a four-byte
 * sequence. serialize writes the flags byte, the sequence when needed, and then the subclass body
 * from writeTo. read reverses this by picking a subclass from the type and letting readFrom parse
 * the body. Includable messages have no header of their own and are nested in another message's
 * body through writeAttachable and readAttachable.
 */
package app.wire;

import java.io.IOException;

import packet.ChatMessage2;
import packet.ConfigMessage;
import packet.EmptyMessage;
import packet.EntryListMessage;
import packet.ExtendedRecord;
import packet.LabeledMessage;
import packet.MiscMessage;
import packet.PairMessage;
import packet.PlayerStatusRequest;
import packet.RawMessage;
import packet.RecordListMessage;
import packet.StatListMessage;
import packet.StatsMessage;
import packet.StatusMessage;
import packet.StringListMessage;
import packet.TableListRequest;
import packet.TableList;

import protocol.messages.ArrayEntryListMessage;
import protocol.messages.BitSetMessage;
import protocol.messages.ByteIndexMessage;
import protocol.messages.ByteValueMessage;
import protocol.messages.ByteValuePacket;
import protocol.messages.CompactIntMessage;
import protocol.messages.ConfigPacket;
import protocol.messages.DescriptorPacket;
import protocol.messages.ExtendedMessage;
import protocol.messages.IntArrayMessage;
import protocol.messages.IntValueMessage;
import protocol.messages.IntValuePacket;
import protocol.messages.LongValuePacket;
import protocol.messages.LongWithOptionalMessage;
import protocol.messages.MaskedTextMessage;
import protocol.messages.OptionalFieldsMessage;
import protocol.messages.OptionalTimedMessage;
import protocol.messages.RecordListPacket;
import protocol.messages.ShortValueMessage;
import protocol.messages.SlotArrayPacket;
import protocol.messages.TimedFlagsMessage;
import protocol.messages.TypedMessage;

public  class Message2 {
   /**
    * The whole first byte on the wire, type and flag bits together.
    */
   private int flags;
   /**
    * Sent only when the type is 30 or above.
    */
   protected int sequence;

   /**
    * Used by read, which fills in flags after construction.
    */
   protected Message2() {
   }

   public Message2(int flags) {
      this.flags = flags;
   }

   public Message2(int flags, int sequence) {
      this.flags = flags;
      this.sequence = sequence;
   }

   /**
    * For example, index 6 ORs 64 into flags and leaves the type bits unchanged.
    */
   private void setFlag(int index) {
      if (this.isIncludable()) {
         throw new UnsupportedOperationException("Includable messages may not use flags");
      } else {
         this.flags |= 1 << index;
      }
   }

   private final boolean hasFlag(int index) {
      if (this.isIncludable()) {
         throw new UnsupportedOperationException("Includable messages may not use flags");
      } else {
         return (this.flags & (1 << index)) != 0;
      }
   }

   /**
    * Writes only the body: no flags byte and no sequence. The enclosing message must read it back
    * at the same point with readAttachable.
    */
   protected static final void writeAttachable(Message2 message, WireOutputStream out) throws IOException {
      if (!message.isIncludable()) {
         throw new IllegalArgumentException("Message is not attachable");
      } else {
         message.writeTo(out);
      }
   }

   protected static final void readAttachable(Message2 message, WireInputStream in) throws IOException {
      if (!message.isIncludable()) {
         throw new IllegalArgumentException("Message is not attachable");
      } else {
         message.readFrom(in);
      }
   }

   /**
    * null is passed through; "abcdef" with maxLen 4 gives "abcd".
    */
   protected static String truncate(String input, int maxLen) {
      return input != null && input.length() > maxLen ? input.substring(0, maxLen) : input;
   }

   protected final void setFlagSix() {
      this.setFlag(6);
   }

   protected final void setFlagSeven() {
      this.setFlag(7);
   }

   protected final boolean hasFlagSix() {
      return this.hasFlag(6);
   }

   protected final boolean hasFlagSeven() {
      return this.hasFlag(7);
   }

   public final int getSequence() {
      return this.sequence;
   }

   public final boolean hasExtra() {
      return needsExtendedLength(this.getType());
   }

   // The low six bits of the first byte hold the message type.
   private static final byte getTypeCode(int rawFlags) {
      return (byte)(rawFlags & 63);
   }

   /**
    * For example, type 29 has no sequence and type 30 has one.
    */
   public static boolean needsExtendedLength(int typeCode) {
      return typeCode >= 30;
   }

   public final int getType() {
      return this.flags & 63;
   }

   /**
    * Subclasses return true to be nested bodies; doing so makes the flag methods throw.
    */
   protected boolean isIncludable() {
      return false;
   }

   /**
    * The base type has an empty body; read uses it for types without their own subclass.
    */
   protected void readFrom(WireInputStream in) throws IOException {
   }

   protected void writeTo(WireOutputStream out) throws IOException {
   }

   @Override
   public String toString() {
      return this.getClass().getSimpleName();
   }

   /**
    * For example, type 33 with flag 6 set writes the byte 97 (33 | 64), then the sequence, then
    * the body. The array in the result may be longer than its size. I/O errors are wrapped in
    * WireException.
    */
   public static EncodedMessage serialize(Message2 message) throws WireException {
      try {
         ByteArrayBuffer baos = new ByteArrayBuffer();
         WireOutputStream out = new WireOutputStream(baos);
         out.writeByte(message.flags);
         if (message.hasExtra()) {
            out.writeInt(message.sequence);
         }

         message.writeTo(out);
         return new EncodedMessage(baos.getBuffer(), baos.size());
      } catch (IOException ex) {
         throw new WireException(ex);
      }
   }

   // Creates the message for the type byte and lets it read its own body; type 51 reads its sequence itself.
   public static Message2 read(WireInputStream in) throws IOException {
      // At end of stream this is -1. Its low bits give 63, which falls to the default case, and
      // the readInt for the sequence then throws EOFException.
      int flags = in.read();

      Message2 message;
      // The listed codes and any unknown code produce a plain Message2 with an empty body. Code 29
      // is handed the stream before flags are set, and its result still goes through readFrom
      // below.
      switch (getTypeCode(flags)) {
         case 1:
            message = new StatusMessage();
            break;
         case 2:
            message = new TableList();
            break;
         case 3:
            message = new LabeledMessage();
            break;
         case 4:
            message = new PlayerStatusRequest();
            break;
         case 5:
            message = new EmptyMessage();
            break;
         case 6:
            message = new ConfigMessage();
            break;
         case 7:
            message = new ChatMessage2();
            break;
         case 8:
            message = new TableListRequest();
            break;
         case 9:
         case 10:
         case 11:
         case 12:
         case 14:
         case 15:
         case 19:
         case 21:
         case 24:
         case 25:
         case 28:
         case 30:
         case 41:
         case 53:
         default:
            message = new Message2();
            break;
         case 13:
            message = new StatsMessage();
            break;
         case 16:
            message = new RecordListMessage();
            break;
         case 17:
            message = new ExtendedRecord();
            break;
         case 18:
            message = new EntryListMessage();
            break;
         case 20:
            message = new MiscMessage();
            break;
         case 22:
            message = new RawMessage();
            break;
         case 23:
            message = new StatListMessage();
            break;
         case 26:
            message = new PairMessage();
            break;
         case 27:
            message = new StringListMessage();
            break;
         case 29:
            message = packet.SubtypeMessage.decode(in);
            break;
         case 31:
            message = new OptionalFieldsMessage();
            break;
         case 32:
            message = new MaskedTextMessage();
            break;
         case 33:
            message = new LongWithOptionalMessage();
            break;
         case 34:
            message = new protocol.messages.ConfigMessage();
            break;
         case 35:
            message = new DescriptorPacket();
            break;
         case 36:
            message = new protocol.messages.StatsMessage();
            break;
         case 37:
            message = new OptionalTimedMessage();
            break;
         case 38:
            message = new TimedFlagsMessage();
            break;
         case 39:
            message = new IntArrayMessage();
            break;
         case 40:
            message = new protocol.messages.RecordListMessage();
            break;
         case 42:
            message = new SlotArrayPacket();
            break;
         case 43:
            message = new LongValuePacket();
            break;
         case 44:
            message = new ByteValueMessage();
            break;
         case 45:
            message = new ConfigPacket();
            break;
         case 46:
            message = new ByteIndexMessage();
            break;
         case 47:
            message = new IntValueMessage();
            break;
         case 48:
            message = new ByteValuePacket();
            break;
         case 49:
            message = new RecordListPacket();
            break;
         case 50:
            message = new CompactIntMessage();
            break;
         case 51:
            message = readExtended(in);
            break;
         case 52:
            message = new IntValuePacket();
      }

      // Only the factory call for code 29 could give null here; constructors and readExtended
      // never do.
      if (message != null) {
         message.flags = flags;
         // Type 51 has already consumed its sequence in readExtended, so reading it again here
         // would swallow body bytes.
         if (message.hasExtra() && getTypeCode(flags) != 51) {
            message.sequence = in.readInt();
         }

         message.readFrom(in);
      }

      return message;
   }

   // Reads the sequence and a sub-type byte, then creates the matching typed message.
   private static TypedMessage readExtended(WireInputStream in) throws IOException {
      int sequence = in.readInt();
      int type = in.readUnsignedByte();
      TypedMessage message;
      // Code 5 and every unknown sub-type become a generic TypedMessage that keeps the raw code.
      switch (type) {
         case 1:
            message = new ExtendedMessage();
            break;
         case 2:
            message = new BitSetMessage();
            break;
         case 3:
            message = new ArrayEntryListMessage();
            break;
         case 4:
            message = new protocol.messages.EntryListMessage();
            break;
         case 5:
         default:
            message = new TypedMessage(type);
            break;
         case 6:
            message = new ShortValueMessage();
      }

      // Set here because read skips the sequence for type 51; read sets the flags afterwards.
      message.sequence = sequence;
      return message;
   }
}
