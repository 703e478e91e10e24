package com.quataren.poker.database;

import java.util.HashSet;

/**
 * Muted aliases are held only in memory; nothing here saves them.
 */
public final class MutedDao {

	private static final MutedDao instance = new MutedDao();
	
	private HashSet<String> mMuted;
	
	public static MutedDao getInstance() {
		return instance;
	}
	
	private MutedDao() {
		mMuted = new HashSet<String>();
	}
	
	/**
	 * @param alias
	 * @return true if muted, false if not (or alias isnt muted)
	 */
	public boolean isMute(String alias) {
		return mMuted.contains(alias);
	}
	
	/**
	 * 
	 * @param alias
	 * @return true if the alias is muted after this call, false if it isnt
	 */
	public boolean toggle(String alias) {
		boolean muted = false;
		// add returns false when the alias was already muted, so that case unmutes it.
		if (mMuted.add(alias)) { 
			muted=true;
		}
		else {
			mMuted.remove(alias);
		}
		
		return muted;
	}
	
	/**
	 * 
	 * @param alias
	 * @return true if the alias wasn't muted but now is, false if nothing happened
	 */
	public boolean mute(String alias) {
		return mMuted.add(alias);
	}
	
	/**
	 * 
	 * @param alias
	 * @return true if the alias was currently muted but isn't now, false if nothing happened
	 */
	public boolean unmute(String alias) {
		return mMuted.remove(alias);
	}
	
}
