/*
 * Byte codes for game formats, with a test that treats every format other than cash (0) as a
 * tournament.
 */
package com.quataren.poker.model;

public final class GameFormat {
    public static final byte CASH = (byte) 0;
    public static final byte DUEL = (byte) 3;
    public static final byte MTT = (byte) 4;
    public static final byte MTT_TABLE = (byte) 5;
    public static final byte SITNGO = (byte) 1;

    private GameFormat() {
    }

    /**
     * Any nonzero int counts, including values that match no code above.
     */
    public static boolean isTournament(int format) {
        return format != 0;
    }
}
