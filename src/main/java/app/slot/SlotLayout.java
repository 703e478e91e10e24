/*
 * Singleton holding the reel geometry: a density unit, the cell size taken from the first symbol's
 * bitmap, and the column positions from the reel columns. init must run before any getter is used.
 * The cell-placement methods also need the overload that takes a column list.
 */
package app.slot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.quataren.poker.R;
import com.quataren.slot.SlotColumn;

import java.util.List;

public final class SlotLayout {
    private static SlotLayout instance = new SlotLayout();
    private float unit;
    private float cellWidth;
    private float cellHeight;
    private List columns;
    private int columnWidth;
    private int columnLeft;

    private SlotLayout() {
    }

    public static SlotLayout getInstance() {
        return instance;
    }

    public int getColumnWidth() {
        return this.columnWidth;
    }

    public int getColumnLeft(int column) {
        // The left edge is measured from the first column, so column 0 maps to 0.
        return ((SlotColumn) this.columns.get(column)).getLeft() - this.columnLeft;
    }

    public float getUnit() {
        return this.unit;
    }

    public float getHalfUnit() {
        return this.unit / 2.0f;
    }

    public float getCellHeight() {
        return this.cellHeight;
    }

    public void layoutCell(int column, int row, Rect rect) {
        float unit = this.unit;
        // With unit 2, the horizontal padding is 8, the vertical padding 6, the inset 4 and the
        // spacing 10. For cellHeight 100 the height is 80, and row 1 spans from 120 to 200.
        int horizontalPadding = (int) (unit * 4.0f);
        int verticalPadding = (int) (unit * 3.0f);
        int inset = (int) (((float) horizontalPadding) * 0.5f);
        float height = this.cellHeight - ((float) (inset * 2)) - ((float) (verticalPadding * 2));
        int left = getColumnLeft(column) + horizontalPadding;
        int top = ((int) (((float) row) * (this.cellHeight + getSpacing()) + ((float) verticalPadding))) + inset;
        rect.set(left, top, (left + getColumnWidth()) - (horizontalPadding * 2), (int) (((float) top) + height));
    }

    public float getCellWidth() {
        return this.cellWidth;
    }

    public float getRowTop(int row) {
        // Rows are stacked at cell height plus five units of spacing.
        return ((float) row) * (getCellHeight() + getSpacing());
    }

    public float getSpacing() {
        return this.unit * 5.0f;
    }

    public void init(Context context) {
        init(context, null);
    }

    public void init(Context context, List columnsList) {
        // The dp100 dimension divided by 100 gives pixels per dp.
        this.unit = context.getResources().getDimension(R.dimen.dp100) / 100.0f;
        // Loads and caches the symbols if they are not cached yet.
        Bitmap bitmap = ((SlotSymbol) SlotSymbol.getSymbols(context).get(0)).getBitmap();
        this.cellHeight = (float) bitmap.getHeight();
        this.cellWidth = (float) bitmap.getWidth();
        this.columns = columnsList;
        if (columnsList != null) {
            this.columnLeft = ((SlotColumn) columnsList.get(0)).getLeft();
            // The width adds the first column's left offset on both sides; for example, left 12
            // and width 200 give 224.
            this.columnWidth = ((SlotColumn) columnsList.get(0)).getWidth() + (this.columnLeft * 2);
        }
    }
}
