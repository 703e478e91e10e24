package push;

/**
 * The push token that the hello and login messages carry. It holds the token the push service
 * last handed over; until then both getters give null and an empty token is sent.
 */
public final class PushTokenManager {
	private static final PushTokenManager instance = new PushTokenManager();

	private volatile String token;
	private volatile String fallbackToken;

	private PushTokenManager() {
	}

	public static PushTokenManager getInstance() {
		return instance;
	}

	public String getToken() {
		return token;
	}

	public String getFallbackToken() {
		return fallbackToken;
	}

	/** The token PushService.onNewToken hands over. */
	public void setToken(String token) {
		this.token = token;
	}
}
