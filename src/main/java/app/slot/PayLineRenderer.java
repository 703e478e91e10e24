/*
 * Draws one pay line as a path through the centers of its cells, using positions added by
 * addPosition and geometry from the shared SlotLayout. The first draw builds two paths from the
 * canvas width and caches them: one shifted vertically and one through the exact centers.
 * Positions or layout that change later do not rebuild them. When the line is highlighted, draw
 * strokes the exact path and then outlines each cell recorded by highlight; otherwise it strokes
 * the shifted path. Positions must be added before the first draw.
 */
package app.slot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

public final class PayLineRenderer {
    private Path animatedPath;
    private final int cells;
    private final Paint clearPaint;
    private final int direction;
    private ArrayList highlightedIndices;
    private final int lineId;
    private Path staticPath;
    private final ArrayList<CellPosition> positions;
    private final Rect tmpRect;
    private final RectF tmpRectF;
    private boolean highlighted;
    private PathEffect savedEffect;

    public PayLineRenderer(int lineId, int cells, int direction) {
        this.lineId = lineId;
        this.cells = cells;
        this.direction = direction;
        this.positions = new ArrayList();
        this.tmpRect = new Rect();
        this.tmpRectF = new RectF();
        Paint paint = new Paint();
        this.clearPaint = paint;
        paint.setColor(0);
        this.clearPaint.setAntiAlias(true);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    // Points: a lead-in from the left edge, one point per cell (inner cells twice), a lead-out to the right edge.
    private Path buildPath(int width, boolean animated) {
        int size = this.positions.size();
        // Four floats per inner cell, two per end cell and four each for the lead-in and lead-out.
        // For five cells that is 12+4+8 = 24 floats. At least two positions are expected.
        int length = 8 + ((size - 2) * 2) + (size * 2);
        float[] points = new float[length];
        boolean startsOnRowOne = this.positions.get(0).row == 1;
        boolean steep = Math.abs(this.direction) > 1;
        float shift = 0.0f;
        if (animated) {
            float sign = this.direction == 0 ? 0.0f : (float) (this.direction > 0 ? 1 : -1);
            // The shift is 10 units in the direction's sign, flipped when the line starts on row
            // 1. For example, direction 2 starting on row 0 with unit 3 gives a shift of +30.
            shift = SlotLayout.getInstance().getUnit() * ((float) 10) * sign * ((float) (startsOnRowOne ? -1 : 1));
        }
        SlotLayout instance = SlotLayout.getInstance();
        int index = 4;
        for (int n = 0; n < size; n++) {
            CellPosition cellPosition = this.positions.get(n);
            float centerX = ((float) instance.getColumnLeft(cellPosition.column)) + (((float) instance.getColumnWidth()) * 0.5f);
            float centerY = instance.getRowTop(cellPosition.row) + (instance.getCellHeight() * 0.5f) + shift;
            // For a steep line, the third cell loses the shift and returns to its true center.
            // Later cells lose it twice and lean the opposite way.
            if (steep && n > 1) {
                centerY -= shift;
                if (n != 2) {
                    centerY -= shift;
                }
            }
            points[index] = centerX;
            points[index + 1] = centerY;
            // Inner cells are stored twice, so each one both ends one segment and starts the next.
            if (n > 0 && n < size - 1) {
                points[index + 2] = centerX;
                points[index + 3] = centerY;
                index += 4;
            } else {
                index += 2;
            }
        }
        // The lead-in runs from x=0 to the first center at the same height. The lead-out repeats
        // the last center and then runs to the right edge.
        points[0] = 0.0f;
        points[1] = points[5];
        points[2] = points[4];
        points[3] = points[5];
        points[index] = points[index - 2];
        points[index + 1] = points[index - 1];
        points[index + 2] = width;
        points[index + 3] = points[index - 1];
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        float pointX = 0.0f;
        float pointY = 0.0f;
        float lastX = 0.0f;
        float lastY = 0.0f;
        for (int i = 2; i < length; i += 2) {
            pointX = points[i];
            pointY = points[i + 1];
            // Consecutive repeated points are skipped, so the path gets no zero-length segments.
            if (!(pointX == lastX && pointY == lastY)) {
                path.lineTo(pointX, pointY);
                lastY = pointY;
                lastX = pointX;
            }
        }
        path.lineTo(pointX, pointY);
        return path;
    }

    private void drawHighlights(Canvas canvas, Bitmap bitmap, Paint paint) {
        if (this.highlightedIndices != null && bitmap != null) {
            // The inset is a quarter of the stroke width.
            int strokeWidth = (int) (paint.getStrokeWidth() * 0.25f);
            Iterator it = this.highlightedIndices.iterator();
            while (it.hasNext()) {
                // Each stored index refers to the positions list, not to a reel column.
                CellPosition cellPosition = this.positions.get((Integer) it.next());
                SlotLayout.getInstance().layoutCell(cellPosition.column, cellPosition.row, this.tmpRect);
                // The corner radius is 14 density units.
                int radius = (int) (SlotLayout.getInstance().getUnit() * ((float) 14));
                this.tmpRectF.set(this.tmpRect);
                this.tmpRectF.inset((float) strokeWidth, (float) strokeWidth);
                // The CLEAR xfermode first erases whatever is already under the cell, including
                // the line just stroked. The outline is then drawn on the emptied area. The bitmap
                // only has to be non-null; its pixels are not read.
                canvas.drawRoundRect(this.tmpRectF, (float) radius, (float) radius, this.clearPaint);
                canvas.drawRoundRect(this.tmpRectF, (float) radius, (float) radius, paint);
            }
        }
    }

    public void addPosition(int column, int row) {
        this.positions.add(new CellPosition(column, row));
    }

    public void highlight(SymbolSpan symbolSpan) {
        if (this.highlightedIndices == null) {
            this.highlightedIndices = new ArrayList(this.positions.size());
        }
        // Appends offset through offset+count-1; for example, offset 1 and count 3 add 1, 2 and 3.
        // Entries accumulate and repeat until clearHighlights runs.
        int end = symbolSpan.offset + symbolSpan.count;
        for (int i = symbolSpan.offset; i < end; i++) {
            this.highlightedIndices.add(i);
        }
    }

    public void clearHighlights() {
        if (this.highlightedIndices != null) {
            this.highlightedIndices.clear();
        }
    }

    public void draw(Canvas canvas, Bitmap bitmap, Paint paint) {
        // Paths are built only once, from the first canvas width seen.
        if (this.animatedPath == null) {
            this.animatedPath = buildPath(canvas.getWidth(), true);
        }
        if (this.staticPath == null) {
            this.staticPath = buildPath(canvas.getWidth(), false);
        }
        if (this.highlighted) {
            canvas.drawPath(this.staticPath, paint);
            // The caller's path effect is removed for the cell outlines and then restored, so the
            // paint comes back unchanged.
            this.savedEffect = paint.getPathEffect();
            paint.setPathEffect(null);
            drawHighlights(canvas, bitmap, paint);
            paint.setPathEffect(this.savedEffect);
        } else {
            canvas.drawPath(this.animatedPath, paint);
        }
    }

    public int getCells() {
        return this.cells;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public String toString() {
        // The label comes from LineLabels for this line id.
        return LineLabels.label(this.lineId);
    }

    public static final class CellPosition {
        public final int column;
        public final int row;

        public CellPosition(int column, int row) {
            this.column = column;
            this.row = row;
        }
    }
}
