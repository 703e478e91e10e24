/*
 * Message with subtype 18 carrying a kind byte and, depending on the kind, a varlong value and a
 * code, a type byte and a name. Factories build kinds 0, 3 and 5 with a value through the private
 * two-argument constructor, which calls markValue. Code, type2 and name are filled only by
 * readFrom, for kinds 1 and 2.
 */
package app.records;

import java.io.IOException;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import packet.SubtypeMessage;

public final class ValueRecord extends SubtypeMessage {
  private long value;
  private int code;
  private String name;
  private int kind;
  private byte type2;

  public ValueRecord() {
    super(18);
  }

  private ValueRecord(int parInt1) {
    this();
    // Sets kind only: value stays 0 and markValue is not called.
    kind = parInt1;
  }

  public static ValueRecord ofType5(long parObjectA) {
    return new ValueRecord(5, parObjectA);
  }

  public static ValueRecord ofZero() {
    // Same as ofType3 with a value of 0.
    return ofType3(0L);
  }

  public static ValueRecord ofType3(long parObjectA) {
    return new ValueRecord(3, parObjectA);
  }

  public static ValueRecord ofType0(long parObjectA) {
    return new ValueRecord(0, parObjectA);
  }

  public long getValue() {
    return this.value;
  }

  public String getName() {
    return this.name;
  }

  public int getCode() {
    return this.code;
  }

  public int getKind() {
    return this.kind;
  }

  public byte getType4() {
    return this.type2;
  }

  @Override
  protected void readFrom(WireInputStream in) throws IOException {
    super.readFrom(in);
    // Read as unsigned, so kind is 0 to 255. Value is present only when hasValue() is true, and
    // code, type2 and name only for kinds 1 and 2. writeTo uses the same conditions and order.
    this.kind = in.readUnsignedByte();
    if (this.hasValue())
      this.value = in.readVarLong();

    if (this.kind == 1 || this.kind == 2) {
      this.code = in.readInt();
      this.type2 = in.readByte();
      this.name = in.readUTF();
    }

  }

  @Override
  protected void writeTo(WireOutputStream out) throws IOException {
    super.writeTo(out);
    out.writeByte(this.kind);
    if (this.hasValue())
      out.writeVarLong(this.value);

    if (this.kind == 1 || this.kind == 2) {
      out.writeInt(this.code);
      out.writeByte(this.type2);
      out.writeUTF(this.name);
    }

  }

  private ValueRecord(int kind, long value) {
    this(kind);
    // markValue runs before the value is set. This constructor is the only place in this class
    // that calls it.
    this.markValue();
    this.value = value;
  }
}
