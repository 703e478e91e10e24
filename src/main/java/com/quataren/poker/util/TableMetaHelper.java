package com.quataren.poker.util;

import com.quataren.poker.net.messages.TableSearchResultMessage;

public final class TableMetaHelper {
    /**
     * Each limit is exclusive: a min buy-in of 800 is Small, not Tiny.
     */
    public static final int LIMIT_TINY = 800, LIMIT_SMALL = 8000, LIMIT_MEDIUM = 80000;

    private TableMetaHelper() {
    }

    public static int getBigBlind(int smallBlind) {
        return smallBlind * 2;
    }

    /**
     * The checks nest: every tiny table is also small and medium, so callers test the smallest
     * first.
     */
    public static boolean isTiny(TableSearchResultMessage.TableInfo ti) {
        return ti.minBuyIn < LIMIT_TINY;
    }

    public static boolean isSmall(TableSearchResultMessage.TableInfo ti) {
        return ti.minBuyIn < LIMIT_SMALL;
    }

    public static boolean isMedium(TableSearchResultMessage.TableInfo ti) {
        return ti.minBuyIn < LIMIT_MEDIUM;
    }

    /**
     * Example: getName(3, 5000, 1) gives "Small SNG 3". A min buy-in of 80000 or more gives "Big".
     */
    public static String getName(int nameNumber, long minBuyIn, byte format) {
        StringBuilder name = new StringBuilder(16);
        long mbi = minBuyIn;
        if (mbi < LIMIT_TINY) {
            name.append("Tiny");
        } else if (mbi < LIMIT_SMALL) {
            name.append("Small");
        } else if (mbi < LIMIT_MEDIUM) {
            name.append("Medium");
        } else {
            name.append("Big");
        }
        name.append(' ');
        // format 1 is a sit-and-go table
        if (format == 1) {
            name.append("SNG ");
        }
        name.append(nameNumber);
        return name.toString();
    }
}
