package app.slot;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * The pay lines of the 5x3 board and the number of them played, kept in the "slots_lines" setting.
 * State 0 shows no lines, 1 the winning lines of the last spin, 2 the played lines as a preview.
 */
public final class LinesSettings {
    /**
     * Row (0 = top) of each line on the five columns, and its direction: 0 straight, 1 going down
     * first, -1 going up first, 2 / -2 zigzags.
     */
    private static final int[][] LINE_ROWS = {
            {1, 1, 1, 1, 1}, {0, 0, 0, 0, 0}, {2, 2, 2, 2, 2}, {0, 1, 2, 1, 0}, {2, 1, 0, 1, 2},
            {0, 0, 1, 2, 2}, {2, 2, 1, 0, 0}, {1, 0, 0, 0, 1}, {1, 2, 2, 2, 1}, {1, 0, 1, 0, 1},
            {1, 2, 1, 2, 1}, {0, 1, 0, 1, 0}, {2, 1, 2, 1, 2}, {1, 1, 0, 1, 1}, {1, 1, 2, 1, 1},
            {0, 1, 1, 1, 0}, {2, 1, 1, 1, 2}, {0, 2, 0, 2, 0}, {2, 0, 2, 0, 2}, {0, 2, 2, 2, 0}};
    private static final int[] DIRECTIONS = {0, 0, 0, 1, -1, 1, -1, -1, 1, -2, 2, 2, -2, -1, 1, 1, -1, 2, -2, 1};
    private static final int[] COLORS = {0xFFFFEB3B, 0xFFFF5252, 0xFF40C4FF, 0xFF69F0AE, 0xFFFFAB40};

    private final SharedPreferences prefs;
    private final ArrayList<PayLineRenderer> allLines = new ArrayList<PayLineRenderer>();
    private final ArrayList<PayLineRenderer> wins = new ArrayList<PayLineRenderer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap buffer;
    private Canvas bufferCanvas;
    private int selectedLines;
    private int state;

    public LinesSettings(SharedPreferences prefs) {
        this.prefs = prefs;
        for (int id = 0; id < LINE_ROWS.length; id++) {
            PayLineRenderer line = new PayLineRenderer(id, LINE_ROWS[id].length, DIRECTIONS[id]);
            for (int column = 0; column < LINE_ROWS[id].length; column++) {
                line.addPosition(column, LINE_ROWS[id][column]);
            }
            allLines.add(line);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        load();
    }

    public void load() {
        selectedLines = Math.max(1, Math.min(allLines.size(), prefs.getInt("slots_lines", allLines.size())));
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getHighlightState() {
        return state;
    }

    public void setHighlight(int state) {
        this.state = state;
    }

    public int getSelectedLines() {
        return selectedLines;
    }

    /**
     * One more line, back to 1 after the last.
     */
    public void advanceLines() {
        selectedLines = selectedLines % allLines.size() + 1;
        prefs.edit().putInt("slots_lines", selectedLines).commit();
    }

    public PayLineRenderer getLine(int lineId) {
        return allLines.get(lineId);
    }

    public void addLine(PayLineRenderer line) {
        if (!wins.contains(line)) {
            wins.add(line);
        }
    }

    public void clearWins() {
        for (PayLineRenderer line : wins) {
            line.clearHighlights();
            line.setHighlighted(false);
        }
        wins.clear();
    }

    /**
     * The played lines, each on its shifted path.
     */
    public void drawAnimated(Canvas canvas) {
        draw(canvas, allLines.subList(0, selectedLines), false);
    }

    /**
     * The winning lines with their winning cells outlined.
     */
    public void drawStatic(Canvas canvas) {
        draw(canvas, wins, true);
    }

    // Lines go to an offscreen bitmap first: the outlines clear the line under a cell, which must
    // not clear the board drawn below.
    private void draw(Canvas canvas, java.util.List<PayLineRenderer> lines, boolean highlighted) {
        if (buffer == null || buffer.getWidth() != canvas.getWidth() || buffer.getHeight() != canvas.getHeight()) {
            buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
        }
        buffer.eraseColor(0);
        float unit = SlotLayout.getInstance().getUnit();
        paint.setStrokeWidth(unit * 4);
        paint.setPathEffect(new CornerPathEffect(unit * 6));
        for (PayLineRenderer line : lines) {
            paint.setColor(COLORS[allLines.indexOf(line) % COLORS.length]);
            line.setHighlighted(highlighted);
            line.draw(bufferCanvas, buffer, paint);
        }
        canvas.drawBitmap(buffer, 0, 0, null);
    }
}
