/*
 * Base for messages sharing message code 51: after the Message2 fields, writeTo adds one byte
 * naming the subtype, which each subclass passes to the constructor.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireOutputStream;
import java.io.IOException;

public class TypedMessage extends Message2 {
    private int typeId;

    public TypedMessage(int typeId) {
        super(51);
        this.typeId = typeId;
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeByte(this.typeId);
    }

    public int getTypeId() {
        return this.typeId;
    }
}
