package app.slot;

/**
 * Names of the pay lines, as shown for a PayLineRenderer.
 */
public abstract class LineLabels {

    public static String label(int lineId) {
        // Line ids count from 0; the label counts from 1.
        return "Line " + (lineId + 1);
    }
}
