/*
 * Gives the background colour for a rank from 0 to 4: blue, green, red, yellow, then black, all
 * fully opaque.
 */
package com.quataren.poker.database;

public class RankColorDao {

	private static final int 
		BLUE =   0xff20447b, 
		GREEN =  0xff207b2c, 
		RED =    0xff7b2023, 
		YELLOW = 0xff7b7620, 
		BLACK =  0xff2d2d2d;
	
	private static final int[] COLORS = new int[] {
		BLUE, 
		GREEN, 
		RED, 
		YELLOW, 
		BLACK
	};
	
	public static int getColor(int rank) {
		return COLORS[rank];
	}
	
}
