package config;

/**
 * Features switched on or off in this build.
 */
public final class Features {
	/** Facebook connect: the avatar chooser offers the Facebook picture. */
	public static final boolean ENABLE_FACEBOOK = true;

	private Features() {
	}
}
