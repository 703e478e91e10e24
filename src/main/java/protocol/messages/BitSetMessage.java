/*
 * Carries an int, a set of small bit positions and a flag byte under type id 2. On the wire the
 * positions travel as one packed mask, and both ints are sent as var-longs. readFrom unpacks the
 * mask into a list of Byte positions and writeTo packs the list back, so toBitIndices and
 * toBitMask undo each other.
 */
package protocol.messages;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BitSetMessage extends TypedMessage {
    private int bits;
    private List indices;
    private byte flags4;

    public BitSetMessage() {
        super(2);
    }

    // Lists the positions of the set bits, lowest first.
    private static ArrayList toBitIndices(int mask) {
        // Example: mask 10, binary 1010, yields the positions [1, 3].
        ArrayList values = new ArrayList();
        byte index = 0;
        while (mask != 0) {
            if ((mask & 1) != 0) {
                values.add(Byte.valueOf(index));
            }
            // The unsigned shift lets a negative mask, with bit 31 set, still reach zero after 32
            // steps, so position 31 is listed last.
            mask >>>= 1;
            index = (byte) (index + 1);
        }
        return values;
    }

    /**
     * Sets bit 1 << p for each Byte p in the list. A null list yields 0 and duplicate positions
     * add nothing, so [1, 3, 3] gives 10.
     */
    private static int toBitMask(List values) {
        if (values == null) {
            return 0;
        }
        int mask = 0;
        Iterator iterator = values.iterator();
        while (iterator.hasNext()) {
            Byte value = (Byte) iterator.next();
            mask |= 1 << value.byteValue();
        }
        return mask;
    }

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        // Both var-longs are narrowed to int, keeping only their low 32 bits.
        this.bits = (int) in.readVarLong();
        int packedMask = (int) in.readVarLong();
        this.indices = toBitIndices(packedMask);
        this.flags4 = in.readByte();
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeVarLong(this.bits);
        out.writeVarLong(toBitMask(this.indices));
        out.writeByte(this.flags4);
    }

    public byte getFlags() {
        return this.flags4;
    }

    public int getBits() {
        return this.bits;
    }

    public List getIndices() {
        return this.indices;
    }
}
