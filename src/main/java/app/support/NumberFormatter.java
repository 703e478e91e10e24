/*
 * Turns long amounts into display text. A Quataren amount gets a pound sign before the number, and
 * any other currency gets the bare number, both from QuatarenPoker.NR_FORMAT. format(amount) uses
 * the currency set with setDefault. The compact overload shortens amounts of 1000 or more to K or
 * M, and the other format methods pass straight to one of these overloads.
 */
package app.support;

import com.quataren.poker.QuatarenPoker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formatter between server (long) and client (String) currencies.
 */
public final class NumberFormatter {
    public static final int CURRENCY_QUATAREN = 0;
    public static final int CURRENCY_CHIPS = 1;

    private static final NumberFormatter instance = new NumberFormatter();

    /** One decimal at most, US grouping: 1500000 in millions gives "1.5". */
    private static final DecimalFormat COMPACT_FORMAT = new DecimalFormat("#,##0.#",
            DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Starts at 0, which is CURRENCY_QUATAREN, until setDefault is called.
     */
    private int mDefault;

    private NumberFormatter() {
    }

    /**
     * No check is made on the value: anything other than CURRENCY_QUATAREN formats as a bare
     * number.
     */
    public void setDefault(int defaultCurrency) {
        mDefault = defaultCurrency;
    }

    public String format(long amount) {
        return format(amount, mDefault);
    }

    public String format(long amount, int currency) {
        switch (currency) {
            case CURRENCY_QUATAREN:
                // The char plus a String concatenates, giving for example "£1,500" if NR_FORMAT
                // groups digits.
                return '\u00A3' + QuatarenPoker.NR_FORMAT.format(amount);
            // Any currency other than CURRENCY_QUATAREN, CHIPS included, gets the bare number.
            default:
                return QuatarenPoker.NR_FORMAT.format(amount);
        }
    }

    /**
     * With compact set, thousands and millions are shortened: 2500 gives "2.5K", 1000000 "1M".
     */
    public String format(long amount, int currency, boolean compact) {
        // Math.abs(Long.MIN_VALUE) stays negative, so that one value takes the plain path below.
        long abs = Math.abs(amount);
        // The test uses the absolute value, so -2500 gives "-2.5K".
        if (!compact || abs < 1000) {
            return format(amount, currency);
        }
        String text;
        // The shared DecimalFormat is not thread-safe, so calls take turns on it.
        synchronized (COMPACT_FORMAT) {
            // 999999 gives 999.999, which rounds to one decimal as "1,000", so the result is
            // "1,000K", not "1M".
            text = abs >= 1000000 ? COMPACT_FORMAT.format(amount / 1000000.0) + "M"
                    : COMPACT_FORMAT.format(amount / 1000.0) + "K";
        }
        return currency == CURRENCY_QUATAREN ? '\u00A3' + text : text;
    }

    /**
     * Uses CURRENCY_CHIPS, not the default set with setDefault, so no pound sign is added.
     */
    public String formatAmount(long amount) {
        return format(amount, CURRENCY_CHIPS);
    }

    public String formatAmount(long amount, int currency) {
        return format(amount, currency);
    }

    public String formatAmount(long amount, int currency, boolean compact) {
        return format(amount, currency, compact);
    }

    public String formatNumber(long amount, int currency) {
        return format(amount, currency);
    }

    public String formatCount(long count, int currency) {
        return format(count, currency);
    }

    public String formatPrice(long price, int currency) {
        return format(price, currency);
    }

    public String formatSigned(long amount, int currency, boolean compact) {
        return format(amount, currency, compact);
    }

    public String formatWon(long amount, int currency, boolean compact, boolean unusedFlag) {
        return format(amount, currency, compact);
    }

    public static NumberFormatter getInstance() {
        return instance;
    }
}
