/*
 * Base image view for card faces that keeps one static set of card bitmaps for all instances, cut
 * from a single sprite sheet and indexed [suit][rank]. The first view constructed outside edit
 * mode loads them. loadCards reloads them when the four-color preference changes and also sets the
 * suit colors that formatCard uses to render a card code as HTML, so formatCard needs loadCards to
 * have run first.
 */
package com.quataren.poker.widget.table;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quataren.poker.R;

public abstract class CardView extends ImageView {
    /**
     * Four rows of 13 slices, each 60 by 84 pixels. On reload the array is reused and only its
     * elements are replaced.
     */
    protected static Bitmap[][] cardBitmaps;

    /**
     * Records which sheet the current bitmaps came from; it is compared against the preference to
     * decide whether to reload.
     */
    private static boolean fourColorDeck;

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        if (cardBitmaps == null) {
            loadCards(context);
        }

    }

    private static String[]	suitColors;

    /**
     * Example: "Td" gives the second suit color, a bold diamond entity and "10", while "As" gives
     * the third color, a spade and "A".
     */
    public static String formatCard(String cardCode) {
        StringBuilder builder = new StringBuilder(60);
        builder.append("<font color='");

        int suit = cardCode.charAt(1);
        switch (suit) {
            case 'h':
                builder.append(suitColors[0]);
                builder.append("'><b>&hearts;");
                break;
            case 'd':
                builder.append(suitColors[1]);
                builder.append("'><b>&diams;");
                break;
            case 's':
                builder.append(suitColors[2]);
                builder.append("'><b>&spades;");
                break;
            case 'c':
                builder.append(suitColors[3]);
                builder.append("'><b>&clubs;");
                break;
        }

        if (cardCode.charAt(0) == 'T') {
            builder.append("10</b></font>&nbsp;&nbsp;");
        } else {
            builder.append(cardCode.charAt(0));
            builder.append("</b></font>&nbsp;&nbsp;");
        }

        return builder.toString();
    }

    public static void loadCards(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useFourColor = preferences.getBoolean("four_color_deck", false);

        // Decoding is skipped when bitmaps exist and the deck style is unchanged, but the suit
        // colors below are still refreshed.
        if (cardBitmaps == null || useFourColor != fourColorDeck) {
            Bitmap cards = BitmapFactory.decodeResource(context.getResources(), useFourColor ? R.drawable.cards_4color : R.drawable.cards);
            fourColorDeck = useFourColor;

            if (cardBitmaps == null) {
                cardBitmaps = new Bitmap[4][13];
            }

            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 13; j++) {
                    // Old slices are recycled before being overwritten so their pixel memory is
                    // released without waiting for garbage collection.
                    if (cardBitmaps[i][j] != null) {
                        cardBitmaps[i][j].recycle();
                    }

                    // Column j picks the rank and row i the suit, so j=2 in row 1 is cut at x=120,
                    // y=84.
                    cardBitmaps[i][j] = Bitmap.createBitmap(cards, j * 60, i * 84, 60, 84);
                }
            }

            cards.recycle();
        }

        if (useFourColor) {
            suitColors = new String[] { "#ba333c", "#3f70af", "#676767", "#1c8c2a" };
        } else {
            suitColors = new String[] { "#ba333c", "#ba333c", "#676767", "#676767" };
        }
    }
}
