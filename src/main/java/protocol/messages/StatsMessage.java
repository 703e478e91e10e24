/*
 * Carries five single-byte stats and an optional trailing short after the Message2 fields. The
 * short is read only if bytes remain, so a shorter message leaves luck unchanged, while writeTo
 * always appends it.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class StatsMessage extends Message2 {
    private byte rank;
    private byte tier;
    private byte grade;
    private int hp;
    private int mp;
    private int luck;

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        this.rank = in.readByte();
        this.tier = in.readByte();
        this.grade = in.readByte();
        // hp and mp are sign-extended bytes, so 0xFF reads as -1, the value hasHpAndMp treats as
        // absent.
        this.hp = in.readByte();
        this.mp = in.readByte();
        if (in.hasAvailable()) {
            this.luck = in.readShort();
        }
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeByte(this.rank);
        out.writeByte(this.tier);
        out.writeByte(this.grade);
        out.writeByte(this.hp);
        out.writeByte(this.mp);
        out.writeShort(this.luck);
    }

    public int getHp() {
        return this.hp;
    }

    public int getMp() {
        return this.mp;
    }

    public byte getRank() {
        return this.rank;
    }

    public int getLuck() {
        return this.luck;
    }

    /**
     * Both hp and mp must differ from -1.
     */
    public boolean hasHpAndMp() {
        return this.hp != -1 && this.mp != -1;
    }
}
