/*
 * Carries one value as a short after the TypedMessage fields, under type id 6. Reading
 * sign-extends the short, so the stored value ranges from -32768 to 32767; unlike its siblings the
 * class is not final.
 */
package protocol.messages;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public class ShortValueMessage extends TypedMessage {
    private int value;

    public ShortValueMessage() {
        super(6);
    }

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        this.value = in.readShort();
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeShort(this.value);
    }

    public int getValue() {
        return this.value;
    }
}
