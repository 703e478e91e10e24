/*
 * Carries a text, a label, an optional stamp and a list of ranges within the text under message
 * code 32, and renders the text with those ranges masked. Header flag seven marks the stamp as
 * present, and flag six is a separate label flag that only the constructor sets. readFrom checks
 * every range against the text length so that mask can overwrite characters without leaving the
 * array.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class MaskedTextMessage extends Message2 {
    private ArrayList ranges;
    private String label;
    private String text;
    private long stamp;

    public MaskedTextMessage() {
    }

    public boolean hasStamp() {
        return super.hasFlagSeven();
    }

    public boolean hasLabelFlag() {
        return super.hasFlagSix();
    }

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        this.text = in.readUtf8();
        this.label = in.readUTF();
        if (this.hasStamp()) {
            this.stamp = in.readVarLong();
        }
        // A negative count from the var-long is rejected before any range is read.
        long count = in.readVarLong();
        if (count < 0) {
            throw new IOException("Invalid mask range count: " + count);
        }
        this.ranges = new ArrayList();
        // A null text counts as length 0, so only empty ranges starting at 0 are accepted for it.
        int textLength = this.text == null ? 0 : this.text.length();
        while (count-- > 0) {
            int start = (int)in.readVarLong();
            int length = (int)in.readVarLong();
            // The check uses length > textLength - start rather than a sum, so start + length
            // cannot overflow. With text length 10, start 8 and length 3 is rejected, while start
            // 8 and length 2 passes.
            if (start < 0 || length < 0 || start > textLength || length > textLength - start) {
                throw new IOException("Mask range out of bounds: " + start + "+" + length);
            }
            this.ranges.add(new MaskRange(start, length));
        }
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeUTF(this.text);
        out.writeUTF(this.label);
        if (this.hasStamp()) {
            out.writeVarLong(this.stamp);
        }
        // A null range list is written as count 0.
        out.writeVarLong(this.ranges == null ? 0 : this.ranges.size());
        if (this.ranges != null) {
            Iterator iterator = this.ranges.iterator();
            while (iterator.hasNext()) {
                MaskRange range = (MaskRange)iterator.next();
                out.writeVarLong(range.start);
                out.writeVarLong(range.length);
            }
        }
    }

    public String getMaskedText() {
        return this.mask('*');
    }

    // Replaces every character inside the stored ranges with the given character.
    public String mask(char c) {
        // With no ranges the text is returned unchanged, null included.
        if (this.ranges == null || this.ranges.isEmpty()) {
            return this.text;
        }
        // Overlapping ranges simply mask the same characters again; for example, text "abcdef"
        // with range start 1, length 2 and character '*' gives "a**def".
        char[] dst = this.text.toCharArray();
        Iterator iterator = this.ranges.iterator();
        while (iterator.hasNext()) {
            MaskRange range = (MaskRange)iterator.next();
            int offset = range.start;
            for (int i = offset + range.length; offset < i; ++offset) {
                dst[offset] = c;
            }
        }
        return new String(dst);
    }

    public String getLabel() {
        return this.label;
    }

    public String getText() {
        return this.text;
    }

    public long getStamp() {
        return this.stamp;
    }

    /**
     * True only for a non-null label of length zero; a null label gives false.
     */
    public boolean isEmptyLabel() {
        return this.label != null && this.label.length() == 0;
    }

    public MaskedTextMessage(int id, String text) {
        this(id, text, "", false, 0);
    }

    public MaskedTextMessage(int id, String text, String label, boolean flag, int stamp) {
        super(32, id);
        this.label = label;
        this.text = text;
        if (flag) {
            super.setFlagSix();
        }
        // A stamp of 0 means none: flag seven stays clear and no stamp is written.
        if (stamp != 0) {
            super.setFlagSeven();
        }
        this.stamp = stamp;
    }

    private static final class MaskRange {
        public final int start;
        public final int length;

        public MaskRange(int start, int length) {
            this.start = start;
            this.length = length;
        }
    }
}
