package app.support;

import android.content.Context;

import com.quataren.poker.R;

import packet.TableList.Table;

public final class TableNameFormatter {
    /**
     * Each limit is exclusive: a min buy-in of 800 is Small, not Tiny.
     */
    public static final int LIMIT_TINY = 800, LIMIT_SMALL = 8000, LIMIT_MEDIUM = 80000;

    private TableNameFormatter() {
    }

    public static int getBigBlind(int smallBlind) {
        return smallBlind * 2;
    }

    /**
     * The checks nest: every tiny table is also small and medium, so callers test the smallest
     * first.
     */
    public static boolean isRegular(Table ti) {
        return ti.buyin < LIMIT_TINY;
    }

    public static boolean isSmall(Table ti) {
        return ti.buyin < LIMIT_SMALL;
    }

    public static boolean isMedium(Table ti) {
        return ti.buyin < LIMIT_MEDIUM;
    }

    /** A sit-and-go table (format 1), of any variant. */
    public static boolean isSpecial(Table ti) {
        return ti.getFormat() == 1;
    }

    /** A multi-table tournament (format 4). */
    public static boolean isMttTable(Table ti) {
        return ti.getFormat() == 4;
    }

    /**
     * Example: formatName(context, 3, 5000, 1, false, false, 0, false) gives "Small SNG 3". A min
     * buy-in of 80000 or more gives "Big". The long form names a sit-and-go in full and adds the
     * turbo and VIP words, which the lobby rows show as badges instead.
     */
    public static String formatName(Context context, short nameNumber, long minBuyIn, byte format, boolean turbo,
            boolean vip, byte variant, boolean longForm) {
        StringBuilder name = new StringBuilder(16);
        long mbi = minBuyIn;
        if (mbi < LIMIT_TINY) {
            name.append(context.getString(R.string.table_name_tiny));
        } else if (mbi < LIMIT_SMALL) {
            name.append(context.getString(R.string.table_name_small));
        } else if (mbi < LIMIT_MEDIUM) {
            name.append(context.getString(R.string.table_name_medium));
        } else {
            name.append(context.getString(R.string.table_name_big));
        }
        name.append(' ');
        // format 1 is a sit-and-go table; variant 1 is bingo bango, 2 double-up
        if (format == 1) {
            int type = variant == 1 ? R.string.table_type_bingo_bango : variant == 2 ? R.string.table_type_double_up
                    : longForm ? R.string.table_type_sng_long : R.string.table_name_sng;
            name.append(context.getString(type)).append(' ');
        }
        name.append(nameNumber);
        if (longForm && turbo) {
            name.append(' ').append(context.getString(R.string.lobby_badge_turbo));
        }
        if (longForm && vip) {
            name.append(' ').append(context.getString(R.string.lobby_badge_vip));
        }
        return name.toString();
    }
}
