/*
 * Builds a random grid by drawing 15 symbol indexes, passing them to a ByteStream along with the
 * value 3, and wrapping the result in a SlotGrid.
 */
package app.slot;

import android.content.Context;

import java.util.ArrayList;

import app.protocol.ByteStream;

public abstract class SpinFactory {

    public static SlotGrid createSpin(Context context) {
        ArrayList symbols = SlotSymbol.getSymbols(context);
        ByteStream byteStream = new ByteStream();
        byte[] values = new byte[15];
        for (int i = 0; i < 15; i++) {
            // Truncating the product gives a value from 0 to size-1.
            values[i] = (byte) (int) (Math.random() * symbols.size());
        }
        byteStream.setCells(values, (byte) 3);
        return new SlotGrid(byteStream, symbols);
    }
}
