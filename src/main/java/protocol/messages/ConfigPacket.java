/*
 * Message that embeds a ConfigMessage header followed by row, column and flag bytes and an
 * optional trailing short. It exposes the header's fields through its own getters. readFrom must
 * run before any header getter, because header stays null until then.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class ConfigPacket extends Message2 {
   private ConfigMessage header;
   private int row;
   private int column;
   private byte flags7;
   private int extra;

   /**
    * These getter names differ from the header methods they call; each returns exactly the header
    * value shown.
    */
   public byte getHeaderKind() {
      return this.header.getPriority();
   }

   public int getExtra() {
      return this.extra;
   }

   public long getHeaderStamp() {
      return this.header.getWindow();
   }

   public long getHeaderSize() {
      return this.header.getDeadline();
   }

   public byte getFlags() {
      return this.flags7;
   }

   public int getHeaderCount() {
      return this.header.getPort();
   }

   public ConfigMessage.Setting[] getHeaderEntries() {
      return this.header.getEntries();
   }

   public long[] getHeaderValues() {
      return this.header.getTimestamps();
   }

   public int getHeaderLimit() {
      return this.header.getInterval();
   }

   public byte getHeaderMode() {
      return this.header.getMode();
   }

   public byte[] getHeaderData() {
      return this.header.getKey();
   }

   public boolean isHeaderEnabled() {
      return this.header.isEnabled();
   }

   /**
    * A -1 in either row or column means the packet carries no position.
    */
   public boolean isPositioned() {
      return this.row != -1 && this.column != -1;
   }

   public boolean isDataPresent() {
      return this.hasFlagSix();
   }

   @Override
   protected void readFrom(WireInputStream in) throws IOException {
      super.readFrom(in);
      this.header = new ConfigMessage();
      // The limit is set on the fresh header before readAttachable fills it.
      this.header.setLimit((byte)3);
      Message2.readAttachable(this.header, in);
      this.row = in.readByte();
      this.column = in.readByte();
      this.flags7 = in.readByte();
      // The trailing short is optional on the wire
      if (in.hasAvailable()) {
         // When the stream is exhausted, extra keeps its default of 0.
         this.extra = in.readShort();
      }

   }

   @Override
   protected void writeTo(WireOutputStream out) throws IOException {
      super.writeTo(out);
      Message2.writeAttachable(this.header, out);
      out.writeByte(this.row);
      out.writeByte(this.column);
      out.writeByte(this.flags7);
      // The short is always written, so a packet written here reads back with extra present.
      out.writeShort(this.extra);
   }

   public int getPrimaryId() {
      return this.header.getRetries();
   }

   public int getSecondaryId() {
      return this.header.getDelayMillis();
   }

   public int getRow() {
      return this.row;
   }

   public int getColumn() {
      return this.column;
   }

   public byte getHeaderPriority() {
      return this.header.getLevel();
   }

   public byte getHeaderVersion() {
      return this.header.getKind();
   }
}
