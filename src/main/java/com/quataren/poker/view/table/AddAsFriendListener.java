/*
 * Receives a friend action code, an oldType value and a player name.
 */
package com.quataren.poker.view.table;

public interface AddAsFriendListener {

	public static final int SEND_REQUEST = 0;
	public static final int SEND_REMOVE = 1;
	
	void onFriendAction(int action, int oldType, String name);

}
