package com.quataren.poker.model;

/**
 * Stored credentials: alias and password, the user id, whether it is a guest account, and the
 * Facebook access token when one is held.
 */
public final class Login {
	public final String username;
	public final String password;
	public final int userId;
	public final boolean guest;
	public final String facebookToken;

	public Login(String username, String password) {
		this(username, password, 0, false, null);
	}

	public Login(String username, String password, int userId, boolean guest, String facebookToken) {
		this.username = username;
		this.password = password;
		this.userId = userId;
		this.guest = guest;
		this.facebookToken = facebookToken;
	}
}
