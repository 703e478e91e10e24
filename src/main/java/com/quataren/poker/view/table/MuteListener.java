package com.quataren.poker.view.table;

/**
 * Receives mute and unmute requests, each for one player name.
 */
public interface MuteListener {
	
	void onMute(String name);
	
	void onUnmute(String name);

}
