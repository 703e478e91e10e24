/*
 * Defines the reel symbols from a table of name, drawable and payout. Each bitmap is loaded once,
 * and the list is cached statically. A symbol's identity is its row in the table, which equals,
 * hashCode and toString use.
 */
package app.slot;

import android.content.Context;
import android.graphics.Bitmap;

import com.quataren.poker.R;

import java.util.ArrayList;

import app.support.BitmapResources;

public final class SlotSymbol {
    private static ArrayList cachedSymbols;
    public static final int LAST_INDEX;
    private final int index;
    private final Bitmap bitmap;
    private final int payout;
    private final int resourceId;

    /**
     * Row order fixes each symbol's index, and the byte cells in SlotGrid and SpinFactory refer to
     * symbols by that index.
     */
    private static final Object[][] SYMBOL_DATA = new Object[][]{
            {"Blueberry", R.drawable.slot_item1, 18},
            {"Lemon", R.drawable.slot_item2, 17},
            {"Grapes", R.drawable.slot_item3, 12},
            {"Melon", R.drawable.slot_item4, 12},
            {"Orange", R.drawable.slot_item5, 11},
            {"Seven", R.drawable.slot_item6, 5},
            {"Cherries", R.drawable.slot_item7, 10},
            {"Chime", R.drawable.slot_item8, 7},
            {"Bar", R.drawable.slot_item9, 6},
            {"Star", R.drawable.slot_item10, 2}
    };

    private SlotSymbol(int index, Bitmap bitmap, int payout, int resourceId) {
        this.index = index;
        this.bitmap = bitmap;
        this.payout = payout;
        this.resourceId = resourceId;
    }

    private static void loadSymbols(Context context) {
        ArrayList values = new ArrayList(SYMBOL_DATA.length);
        int i = 0;
        for (Object[] obj : SYMBOL_DATA) {
            int intValue = (Integer) obj[1];
            Bitmap loadBitmap = BitmapResources.loadBitmap(context, intValue);
            // Indexes are assigned in table order, so list position and index always match.
            values.add(new SlotSymbol(i, loadBitmap, ((Integer) obj[2]).intValue(), intValue));
            i++;
        }
        cachedSymbols = values;
    }

    public static ArrayList getSymbols(Context context) {
        // Only the first caller's context is used for loading; later contexts are ignored.
        if (cachedSymbols == null) {
            loadSymbols(context);
        }
        return cachedSymbols;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getName() {
        // The name is looked up by index rather than stored.
        return (String) SYMBOL_DATA[this.index][0];
    }

    public int getPayout() {
        return this.payout;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the table index is compared, so symbols loaded by separate calls still match.
        return obj != null && ((SlotSymbol) obj).index == this.index;
    }

    @Override
    public int hashCode() {
        return this.index;
    }

    @Override
    public String toString() {
        // For example, this gives "5-Seven".
        return this.index + "-" + getName();
    }

    static {
        // Ten rows make this 9.
        LAST_INDEX = SYMBOL_DATA.length - 1;
    }
}
