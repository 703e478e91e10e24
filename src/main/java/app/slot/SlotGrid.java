/*
 * Turns the flat byte cells of a ByteStream into a columns-by-rows matrix of SlotSymbol, where
 * each byte indexes the given symbols list. The stream's line list is kept alongside the matrix.
 */
package app.slot;

import java.lang.reflect.Array;
import java.util.ArrayList;

import app.protocol.ByteStream;

public final class SlotGrid {
    private SlotSymbol[][] reels;
    private ArrayList lines;

    public SlotGrid(ByteStream byteStream, ArrayList symbols) {
        byte[] cells = byteStream.getCells();
        int rows = byteStream.getRowCount();
        int columns = byteStream.getColumnCount();
        // The array is indexed [column][row].
        SlotSymbol[][] slotSymbolArr = (SlotSymbol[][]) Array.newInstance(SlotSymbol.class, new int[]{columns, rows});
        int column = 0;
        int offset = 0;
        // Cells are stored column by column, each column from the bottom row up.
        while (column < columns) {
            int index = offset;
            // With three rows, the bytes 0, 1 and 2 of a column fill rows 2, 1 and 0.
            for (int row = rows - 1; row >= 0; row--) {
                int next = index + 1;
                slotSymbolArr[column][row] = (SlotSymbol) symbols.get(cells[index]);
                index = next;
            }
            column++;
            // The next column resumes where the previous one stopped.
            offset = index;
        }
        this.reels = slotSymbolArr;
        this.lines = byteStream.getLines();
    }

    public SlotSymbol[][] getReels() { return this.reels; }
    public ArrayList getLines() { return this.lines; }
}
