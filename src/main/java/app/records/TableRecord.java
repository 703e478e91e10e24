/*
 * Message with subtype 19 holding a list of entries. Each entry has scalar fields, a list of
 * SlotRecords (children), a list of ItemRecords (slots) and an array of offsets. The body is
 * written in two passes: all entries first, then each entry's slot timestamps. readFrom reads both
 * passes in that order and skips the second when the stream is exhausted. Nested records read
 * themselves through constructors that take a stream and write through write methods that use the
 * same field order.
 */
package app.records;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import packet.SubtypeMessage;

public final class TableRecord extends SubtypeMessage {
  /**
   * Starts as an empty list so writeTo on a fresh record emits a count of zero. readFrom replaces
   * it.
   */
  private ArrayList entries = new ArrayList(4);

  public TableRecord() {
    super(19);
  }

  @Override
  protected void readFrom(WireInputStream in) throws IOException {
    super.readFrom(in);
    int entryCount = readCount(in);
    this.entries = new ArrayList();

    for (int i = 0; i < entryCount; ++i) {
      TableRecord.EntryRecord entry = new TableRecord.EntryRecord(in);
      this.entries.add(entry);
    }

    // Slot timestamps trail all entries. They are read only when bytes remain, so a body without
    // them still parses, while writeTo always emits them.
    if (in.hasAvailable()) {
      Iterator iterator = this.entries.iterator();

      while (iterator.hasNext()) {
        TableRecord.EntryRecord entry = (TableRecord.EntryRecord) iterator.next();
        entry.readWrReqSlotTimes(in);
      }
    }

  }

  @Override
  protected void writeTo(WireOutputStream out) throws IOException {
    super.writeTo(out);
    // Every entry is written first, and then every entry's slot timestamps, matching readFrom's
    // two passes.
    out.writeVarLong((long) this.entries.size());
    Iterator iterator = this.entries.iterator();

    while (iterator.hasNext()) {
      TableRecord.EntryRecord entry = (TableRecord.EntryRecord) iterator.next();
      entry.write(out);
    }

    iterator = this.entries.iterator();

    while (iterator.hasNext()) {
      TableRecord.EntryRecord entry = (TableRecord.EntryRecord) iterator.next();
      entry.writeWrReqSlotTimes(out);
    }

  }

  public ArrayList getEntries() {
    return this.entries;
  }

  private static int readCount(WireInputStream in) throws IOException {
    // Counts outside 0 to Integer.MAX_VALUE fail before any list or array is filled.
    long count = in.readVarLong();
    if (count < 0L || count > Integer.MAX_VALUE)
      throw new IOException("Invalid element count: " + count);
    return (int) count;
  }

  public static final class EntryRecord {
    public final int flags;
    private final byte mode;
    public final long size;
    public final int type;
    /**
     * Length equals the offset count read, and the array is set on every construction.
     */
    private final long[] offsets;
    /**
     * State code, checked by isFile (0) and isDirectory (3).
     */
    private int state;
    /**
     * Number of slots whose index is not negative, fixed at construction.
     */
    private int activeCount;
    public final int rank;
    public final int level;
    public final String name;
    public final long id;
    public final long timestamp;
    private ArrayList slots;
    private ArrayList children;

    EntryRecord(WireInputStream in) throws IOException {
      // Field order here must match write exactly.
      this.id = in.readVarLong();
      this.name = in.readUTF();
      this.type = (int) in.readVarLong();
      this.size = in.readVarLong();
      this.flags = (int) in.readVarLong();
      this.timestamp = in.readLong();
      this.level = in.readByte();
      this.mode = in.readByte();
      this.rank = in.readByte();
      this.state = in.readByte();
      int count = readCount(in);
      this.children = new ArrayList();

      int valid;
      // valid is only a loop counter here. It is reset before the valid slots are counted below.
      for (valid = 0; valid < count; ++valid) {
        TableRecord.SlotRecord child = new TableRecord.SlotRecord(in);
        this.children.add(child);
      }

      count = readCount(in);
      this.slots = new ArrayList();
      valid = 0;

      for (int i = 0; i < count; ++i) {
        TableRecord.ItemRecord slot = new TableRecord.ItemRecord(in);
        this.slots.add(slot);
        // Example: five slots with indexes 0, -1, 2, -1, 4 give valid 3, so getUnusedCount returns
        // 2.
        if (slot.isValid())
          ++valid;
      }

      int offsetCount = readCount(in);
      long[] readOffsets = new long[0];

      for (int i = 0; i < offsetCount; ++i) {
        if (i == readOffsets.length)
          readOffsets = Arrays.copyOf(readOffsets, (int) Math.min((long) offsetCount, Math.max(1L, 2L * i)));
        readOffsets[i] = in.readVarLong();
      }

      this.offsets = readOffsets;

      this.activeCount = valid;
    }

    void readWrReqSlotTimes(WireInputStream in) throws IOException {
      // Checked once per entry. If bytes run out between entries, later entries keep timestamp 0,
      // while within an entry every slot is read.
      if (in.hasAvailable()) {
        Iterator iterator = this.slots.iterator();

        while (iterator.hasNext()) {
          TableRecord.ItemRecord slot = (TableRecord.ItemRecord) iterator.next();
          slot.timestamp = in.readVarLong();
        }

      }
    }

    public long[] getOffsets() {
      return this.offsets;
    }

    public int getSlotCount() {
      return this.slots != null ? this.slots.size() : 0;
    }

    public ArrayList getSlots() {
      return this.slots;
    }

    public int getUnusedCount() {
      return this.getSlotCount() - this.activeCount;
    }

    public int getState() {
      return this.state;
    }

    public ArrayList getChildren() {
      return this.children;
    }

    public boolean isDirectory() {
      return this.state == 3;
    }

    public boolean isFile() {
      return this.state == 0;
    }

    public boolean isLinked() {
      // Tests the bit with value 2 in mode.
      return (this.mode & 2) != 0;
    }

    void write(WireOutputStream out) throws IOException {
      out.writeVarLong(this.id);
      out.writeUTF(this.name);
      out.writeVarLong((long) this.type);
      out.writeVarLong(this.size);
      out.writeVarLong((long) this.flags);
      out.writeLong(this.timestamp);
      out.writeByte(this.level);
      out.writeByte(this.mode);
      out.writeByte(this.rank);
      out.writeByte(this.state);
      int i;
      // A null list is written as a zero count, so the reader still finds a count here.
      if (this.children != null) {
        out.writeVarLong((long) this.children.size());
        Iterator childIterator = this.children.iterator();

        while (childIterator.hasNext()) {
          TableRecord.SlotRecord child = (TableRecord.SlotRecord) childIterator.next();
          child.write(out);
        }
      } else
        out.writeVarLong(0L);

      if (this.slots != null) {
        out.writeVarLong((long) this.slots.size());
        Iterator slotIterator = this.slots.iterator();

        while (slotIterator.hasNext()) {
          TableRecord.ItemRecord slot = (TableRecord.ItemRecord) slotIterator.next();
          slot.write(out);
        }
      } else
        out.writeVarLong(0L);

      // Offsets go last, as a count followed by each value as a varlong.
      out.writeVarLong((long) this.offsets.length);

      for (i = 0; i < this.offsets.length; ++i)
        out.writeVarLong(this.offsets[i]);

    }

    void writeWrReqSlotTimes(WireOutputStream out) throws IOException {
      // Writes one varlong per slot with no count, so the reader relies on the slot count already
      // read for this entry.
      if (this.slots != null) {
        Iterator iterator = this.slots.iterator();

        while (iterator.hasNext()) {
          TableRecord.ItemRecord slot = (TableRecord.ItemRecord) iterator.next();
          out.writeVarLong(slot.getTimestamp());
        }

      }
    }
  }

  public static final class ItemRecord {
    public final String label;
    public final int kind;
    public final int status;
    public final int depth;
    public final int index;
    public final int count;
    public final long time;
    private long timestamp;

    public ItemRecord(int index, int count, String label, long time, int kind, int status, int depth,
                      boolean hasTimestamp, long timestamp) {
      this.index = index;
      this.count = count;
      this.label = label;
      this.time = time;
      this.kind = kind;
      this.status = status;
      this.depth = depth;
      // Without hasTimestamp the field stays 0 until the second pass fills it.
      if (hasTimestamp)
        this.timestamp = timestamp;

    }

    public long getTimestamp() {
      return this.timestamp;
    }

    public boolean isValid() {
      // A negative index marks the slot as unused, which getUnusedCount counts.
      return this.index >= 0;
    }

    void write(WireOutputStream out) throws IOException {
      out.writeVarLong((long) this.index);
      out.writeInt(this.count);
      out.writeUTF(this.label);
      out.writeVarLong(this.time);
      out.writeByte(this.kind);
      out.writeByte(this.status);
      out.writeInt(this.depth);
    }

    public ItemRecord(WireInputStream in) throws IOException {
      // Arguments are evaluated left to right, so the fields are read in the same order write
      // emits them.
      this((int) in.readVarLong(), in.readInt(), in.readUTF(), in.readVarLong(), in.readByte(),
        in.readByte(), in.readInt(), false, 0L);
    }
  }

  public static final class SlotRecord {
    public final int value;
    public final int id;
    public final int kind;

    public SlotRecord(WireInputStream in) throws IOException {
      // The reads follow write's order of id, kind, value, which is also the parameter order of
      // the other constructor.
      this((int) in.readVarLong(), in.readByte(), (int) in.readVarLong());
    }

    void write(WireOutputStream out) throws IOException {
      out.writeVarLong((long) this.id);
      out.writeByte(this.kind);
      out.writeVarLong((long) this.value);
    }

    public SlotRecord(int id, int kind, int value) {
      this.id = id;
      this.kind = kind;
      this.value = value;
    }
  }
}
