/*
 * Stores the user's login in the app's default shared preferences under the keys user_alias,
 * user_password and user_avatar_id. Every method first switches to the application context, so all
 * callers reach the same preference file.
 */
package com.quataren.poker.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quataren.poker.model.Login;

public final class LoginDao {

	private static LoginDao instance = new LoginDao();
	
	public static LoginDao getInstance() {
		return instance;
	}
	
	private LoginDao() { }
	
	private static final String TAG = "LoginDao";
	
	public Login getLogin(Context c) {
		c = getAppContext(c);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // A stored alias key counts as a login even if its value is empty; the password defaults
        // to "".
        boolean hasAlias = pref.contains("user_alias");

        if (hasAlias) {
            String alias    = pref.getString("user_alias", "");
            String password = pref.getString("user_password", "");
            return new Login(alias, password);
        }
        else {
            return null;
        }
	}
	
    /**
     * Returns "" when no alias has been saved.
     */
    public String getUserName(Context c) {
		c = getAppContext(c);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        return pref.getString("user_alias", "");
	}
	
	public boolean hasLogin(Context c) {
		c = getAppContext(c);
		
		return getLogin(c) != null;
	}
	
	/**
	 * Alias and password are trimmed before they are saved; commit writes synchronously and
	 * returns whether the write succeeded. getLogin does not read the avatar id back.
	 */
	public boolean setDetails(Context c, String alias, String password, int avatarId) {
		c = getAppContext(c);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor edit = pref.edit();
		
		edit.putString("user_alias", alias.trim());
		edit.putString("user_password", password.trim());
		edit.putInt("user_avatar_id", avatarId);
		
		return edit.commit();
	}
    
	/**
	 * Removes all three keys, so afterwards getLogin returns null and hasLogin returns false.
	 */
	public void clear(Context c) {
		c = getAppContext(c);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor edit = pref.edit();
		
		edit.remove("user_alias");
		edit.remove("user_password");
		edit.remove("user_avatar_id");
		
		edit.commit();
	}

	private static Context getAppContext(Context c) {
		return c.getApplicationContext();
	}
	
}
