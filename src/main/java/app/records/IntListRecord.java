/*
 * Message with subtype 21 carrying an int of flags and a list of (kind, offset) pairs. After the
 * base fields, readFrom and writeTo share one layout: flags and the count as varlongs, then each
 * pair as a kind byte followed by an offset varlong.
 */
package app.records;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import packet.SubtypeMessage;

public final class IntListRecord extends SubtypeMessage {
  private int flags8;
  private ArrayList items;

  public IntListRecord() {
    super(21);
  }

  @Override
  protected void readFrom(WireInputStream in) throws IOException {
    // Base fields come first. The order then follows writeTo: flags, item count, and pairs.
    super.readFrom(in);
    // The varlong is narrowed to int, dropping any high bits.
    this.flags8 = (int) in.readVarLong();
    int itemCount = readCount(in);
    this.items = new ArrayList();

    for (int i = 0; i < itemCount; ++i) {
      IntPair pair = new IntPair(in);
      this.items.add(pair);
    }
  }

  @Override
  protected void writeTo(WireOutputStream out) throws IOException {
    super.writeTo(out);
    out.writeVarLong((long) this.flags8);
    out.writeVarLong((long) this.items.size());
    Iterator iterator = this.items.iterator();

    while (iterator.hasNext()) {
      IntPair pair = (IntPair) iterator.next();
      pair.write(out);
    }

  }

  public int getFlags() {
    return this.flags8;
  }

  private static int readCount(WireInputStream in) throws IOException {
    // Rejects negative counts and counts above Integer.MAX_VALUE with an IOException before any
    // list is filled. For example, a decoded -1 fails here.
    long count = in.readVarLong();
    if (count < 0L || count > Integer.MAX_VALUE)
      throw new IOException("Invalid element count: " + count);
    return (int) count;
  }

  public ArrayList getItems() {
    return this.items;
  }

  /**
   * items stays null until readFrom runs, and writeTo needs it non-null.
   */
  public boolean hasItems() {
    return this.items != null;
  }

  public static final class IntPair {
    public final int offset;
    public final int kind;

    public IntPair(WireInputStream in) throws IOException {
      // Java evaluates arguments left to right, so the kind byte is read before the offset,
      // matching write.
      this(in.readByte(), (int) in.readVarLong());
    }

    void write(WireOutputStream out) throws IOException {
      out.writeByte(this.kind);
      out.writeVarLong((long) this.offset);
    }

    public IntPair(int kind, int offset) {
      this.kind = kind;
      this.offset = offset;
    }
  }
}
