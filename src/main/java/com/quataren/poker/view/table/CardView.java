/*
 * Shared base for card image views. init cuts one card-sheet bitmap into a static 4-by-13 grid,
 * with suits as rows and values as columns. It also picks the four suit colours used when a card
 * is rendered as HTML text. The deck comes from the four_color_deck preference, and the grid is
 * rebuilt only when it is absent or that preference has changed. init must run before a subclass
 * reads sCardBitmaps or getCardHtmlString is called, since both depend on state it sets.
 */
package com.quataren.poker.view.table;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quataren.poker.R;

public abstract class CardView extends ImageView {

	protected static final int SRC_CARD_WIDTH = 55;
	protected static final int SRC_CARD_HEIGHT = 75;
	protected static Bitmap[][] sCardBitmaps;
	private static boolean sFourColorDeck;
	private static String[] cardColors; 
	
	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected static void init(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean fourColorDeck = prefs.getBoolean("four_color_deck", false);
		
		if (sCardBitmaps == null || fourColorDeck != sFourColorDeck) {
			Bitmap cardset = BitmapFactory.decodeResource(
					context.getResources(),
					fourColorDeck ? R.drawable.cards_4color : R.drawable.cards);

			sFourColorDeck = fourColorDeck;
			
			// 4 suits (rows) of 13 values (columns)
			sCardBitmaps = new Bitmap[4][13];

			for (int suit = 0; suit < 4; suit++) {
				for (int value = 0; value < 13; value++) {
					// Each cell is cut at x = value * 55 and y = suit * 75, so suit 2, value 3
					// starts at (165, 150).
					sCardBitmaps[suit][value] = Bitmap.createBitmap(cardset,
							value * SRC_CARD_WIDTH, suit * SRC_CARD_HEIGHT,
							SRC_CARD_WIDTH, SRC_CARD_HEIGHT);
				}
			}

			// The sheet is recycled after slicing; only the 52 cut bitmaps are kept.
			cardset.recycle();
		}
		
		// Colours are indexed hearts, diamonds, spades, clubs, matching the suit switch in
		// getCardHtmlString.
		if (fourColorDeck) {
			cardColors = new String[] { "#ba333c", "#3f70af", "#171717", "#1c8c2a" };
		} else {
			cardColors = new String[] { "#ba333c", "#ba333c", "#171717", "#171717" };
		}
	}
	
	/**
	 * Expects value then suit, so "Th" gives a font tag in cardColors[0] wrapping &hearts;10 and
	 * two non-breaking spaces. An unknown suit letter appends neither a colour nor a symbol.
	 */
	protected static String getCardHtmlString(String card) {
		StringBuilder cardBuilder = new StringBuilder(60);
		cardBuilder.append("<font color='");
		
		switch (card.charAt(1)) {
		case 'c':
			cardBuilder.append(cardColors[3]);
			cardBuilder.append("'><b>&clubs;");
			break;
			
		case 'd':
			cardBuilder.append(cardColors[1]);
			cardBuilder.append("'><b>&diams;");
			break;

		case 'h':
			cardBuilder.append(cardColors[0]);
			cardBuilder.append("'><b>&hearts;");
			break;
			
		case 's':
			cardBuilder.append(cardColors[2]);
			cardBuilder.append("'><b>&spades;");
			break;

		default:
			break;
		}

		switch (card.charAt(0)) {
		case 'T':
			cardBuilder.append("10</b></font>&nbsp;&nbsp;");
			break;

		default:
			cardBuilder.append(card.charAt(0));
			cardBuilder.append("</b></font>&nbsp;&nbsp;");
			break;
		}
		
		return cardBuilder.toString();
	}
	
}
