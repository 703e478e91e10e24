/*
 * Maps avatar ids to drawable resource ids through a fixed table of 40 entries, where the avatar
 * id is the position in the table.
 */
package com.quataren.poker.database;

import com.quataren.poker.R;

public class AvatarDao {

	private static final int[] AVATAR_RES_IDS = {
		 R.drawable.av00,
		 R.drawable.av01,
		 R.drawable.av02,
		 R.drawable.av03,
		 R.drawable.av04,
		 R.drawable.av05,
		 R.drawable.av06,
		 R.drawable.av07,
		 R.drawable.av08,
		 R.drawable.av09,
		 R.drawable.av10,
		 R.drawable.av11,
		 R.drawable.av12,
		 R.drawable.av13,
		 R.drawable.av14,
		 R.drawable.av15,
		 R.drawable.av16,
		 R.drawable.av17,
		 R.drawable.av18,
		 R.drawable.av19,
		 R.drawable.av20,
		 R.drawable.av21,
		 R.drawable.av22,
		 R.drawable.av23,
		 R.drawable.av24,
		 R.drawable.av25,
		 R.drawable.av26,
		 R.drawable.av27,
		 R.drawable.av28,
		 R.drawable.av29,
		 R.drawable.av30,
		 R.drawable.av31,
		 R.drawable.av32,
		 R.drawable.av33,
		 R.drawable.av34,
		 R.drawable.av35,
		 R.drawable.av36,
		 R.drawable.av37,
		 R.drawable.av38,
		 R.drawable.av39,
	};
	
	public static int getAvatarResId(int id) {
		// Ids 0 to 39 map directly; any id of 40 or more falls back to the first avatar, so 45
		// gives av00.
		return id < AVATAR_RES_IDS.length ? AVATAR_RES_IDS[id] : AVATAR_RES_IDS[0];
	}
	
	public static int[] getAvatarResIds() {
		// Returns the table itself, not a copy, so callers must not change its entries.
		return AVATAR_RES_IDS;
	}
	
	public static int getCount() {
		return AVATAR_RES_IDS.length;
	}
	
}
