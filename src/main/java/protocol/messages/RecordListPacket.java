/*
 * Message with a byte-counted array of var-long values, followed, when flag six is set, by a
 * byte-counted list of records whose text appears only for kind -1. readFrom and writeTo walk the
 * same layout, and records stays null unless flag six is set.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RecordListPacket extends Message2 {
   private long[] values;
   private List records;

   @Override
   protected void readFrom(WireInputStream in) throws IOException {
      super.readFrom(in);
      // The count is a signed byte, so only lengths 0 to 127 round-trip; a count read as negative
      // makes this allocation throw NegativeArraySizeException.
      this.values = new long[in.readByte()];

      for(int i = 0; i < this.values.length; ++i) {
         this.values[i] = in.readVarLong();
      }

      if (this.hasRecords()) {
         this.records = new ArrayList();
         // A negative count here makes the loop run zero times.
         byte count = in.readByte();

         for(int i = 0; i < count; ++i) {
            byte kind = in.readByte();
            // Text is only present for records of kind -1
            String text = kind == -1 ? in.readUTF() : null;
            long stamp = in.readVarLong();
            RecordListPacket.Record record = new RecordListPacket.Record(kind, text, stamp);
            this.records.add(record);
         }
      }

   }

   @Override
   protected void writeTo(WireOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeByte(this.values.length);
      long[] valueArray = this.values;
      int length = valueArray.length;

      int i;
      for(i = 0; i < length; ++i) {
         long value = valueArray[i];
         out.writeVarLong(value);
      }

      if (this.hasRecords()) {
         out.writeByte(this.records.size());
         List recordList = this.records;
         length = recordList.size();

         for(i = 0; i < length; ++i) {
            RecordListPacket.Record record = (RecordListPacket.Record)recordList.get(i);
            out.writeByte(record.kind);
            // Text is written only for kind -1, matching the reader, which leaves text null for
            // any other kind.
            if (record.kind == -1) {
               out.writeUTF(record.text);
            }

            out.writeVarLong(record.stamp);
         }
      }

   }

   public List getRecords() {
      return this.records;
   }

   public long[] getValues() {
      return this.values;
   }

   public boolean hasRecords() {
      return this.hasFlagSix();
   }

   public static final class Record {
      public int kind;
      public String text;
      public long stamp;

      public Record(int kind, String text, long stamp) {
         this.kind = kind;
         this.text = text;
         this.stamp = stamp;
      }
   }
}
