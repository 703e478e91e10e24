/*
 * Pairs a symbol with count positions starting at offset, which PayLineRenderer.highlight marks.
 */
package app.slot;

public final class SymbolSpan {
    public final SlotSymbol symbol;
    public final int offset;
    public final int count;

    public SymbolSpan(SlotSymbol symbol, int offset, int count) {
        // Negative offsets are rejected; count is not checked.
        if (offset < 0) {
            throw new IllegalArgumentException("bad offset=" + offset);
        }
        this.symbol = symbol;
        this.offset = offset;
        this.count = count;
    }
}
