/*
 * Represents a playing card as a single byte code, suit * 13 + value, so suit and value come back
 * by division and remainder. For example, KING of SPADES is 2 * 13 + 11 = 37, which gives suit 37
 * / 13 = 2 and value 37 % 13 = 11. toTwoCharString and parse convert to and from text such as "Ks"
 * using the same SUIT_NAMES and ROYAL_NAMES tables. equals and hashCode both rely on the code
 * alone.
 */
package com.quataren.poker.server.game.card;

/**
 * A playing card. Can not be subclassed.
 */
public final class Card {
    public static final int HEARTS = 0, DIAMONDS = 1, SPADES = 2, CLUBS = 3;
    public static final int TWO = 0, THREE = 1, FOUR = 2, FIVE = 3, SIX = 4,
            SEVEN = 5, EIGHT = 6, NINE = 7, TEN = 8, JACK = 9,
            QUEEN = 10, KING = 11, ACE = 12;

    /**
     * Encoded card: suit * 13 + value.
     */
    private final byte code;

    public Card(int suit, int value) {
        this.code = (byte) ((suit * 13) + value);
    }

    public Card(int code) {
        this.code = (byte) code;
    }

    public int getSuit() {
        return code / 13;
    }

    /**
     * @return value between 0 and 12 (2-3-...-J-Q-K-A)
     */
    public int getValue() {
        return (code % 13);
    }

    /**
     * @return a two character string of the card - {TJQKA}{hdsc}
     * or {23456789}{hdsc} if value is [0,7]
     */
    public String toTwoCharString() {
        char[] result = new char[2];
        int val = getValue();
        if (val >= JACK) {
            // JACK through ACE are 9 through 12, so val - JACK indexes 0 through 3 in ROYAL_NAMES.
            result[0] = ROYAL_NAMES[val - JACK];
        } else if (val == TEN) {
            result[0] = 'T';
        } else { // values 0..7 map to '2'..'9'
            result[0] = (char) ('2' + val);
        }
        result[1] = SUIT_NAMES[getSuit()];
        return new String(result);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && ((Card) o).code == code;
    }

    @Override
    public int hashCode() {
        // Codes from distinct suit and value pairs never collide, so this hash agrees with equals.
        return code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Same as getValue: 0..12 (2-3-...-J-Q-K-A).
     */
    public int getRank() {
        return getValue();
    }

    /**
     * Reads a two character string as written by toTwoCharString, e.g. "As".
     */
    public static Card parse(String text) {
        char v = text.charAt(0);
        // 'T' maps to TEN and '2' to '9' map to 0 to 7. Any other character maps to JACK plus its
        // index in ROYAL_NAMES; for example, 'Q' gives 9 + 1 = 10.
        int value = v == 'T' ? TEN : (v >= '2' && v <= '9') ? v - '2' : JACK + new String(ROYAL_NAMES).indexOf(v);
        return new Card(new String(SUIT_NAMES).indexOf(text.charAt(1)), value);
    }

    public boolean isAce() {
        return getValue() == ACE;
    }

    public int compareValue(Card card) {
        // The result is positive, zero or negative as this card's value is above, equal to or
        // below the other's; suits are ignored.
        return getValue() - card.getValue();
    }

    public boolean equalsValue(Card card) {
        return getValue() == card.getValue();
    }

    @Override
    public String toString() {
        return toTwoCharString();
    }

    private static final char[] SUIT_NAMES = {'h', 'd', 's', 'c'};
    private static final char[] ROYAL_NAMES = {'J', 'Q', 'K', 'A'};

    public static int[] toCodes(Card[] cards) {
        int[] codes = new int[cards.length];
        for (int i = 0; i < cards.length; i++) {
            codes[i] = cards[i].getCode();
        }
        return codes;
    }
}
