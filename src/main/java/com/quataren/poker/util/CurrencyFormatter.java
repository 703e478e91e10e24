package com.quataren.poker.util;

import com.quataren.poker.QuatarenPoker;

/**
 * Formatter between server (long) and client (String) currencies.
 */
public final class CurrencyFormatter {
    public static final int CURRENCY_QUATAREN = 0;
    public static final int CURRENCY_CHIPS = 1;

    private static final CurrencyFormatter instance = new CurrencyFormatter();

    /**
     * Starts at 0, which is CURRENCY_QUATAREN, until setDefault is called.
     */
    private int mDefault;

    private CurrencyFormatter() {
    }

    public void setDefault(int defaultCurrency) {
        mDefault = defaultCurrency;
    }

    public String format(long amount) {
        return format(amount, mDefault);
    }

    public String format(long amount, int currency) {
        switch (currency) {
            case CURRENCY_QUATAREN:
                // char + String concatenates, giving the pound sign followed by the formatted
                // number.
                return '\u00A3' + QuatarenPoker.NR_FORMAT.format(amount);
            // Any currency other than CURRENCY_QUATAREN, CHIPS included, gets the bare number.
            default:
                return QuatarenPoker.NR_FORMAT.format(amount);
        }
    }

    public static CurrencyFormatter getInstance() {
        return instance;
    }
}
