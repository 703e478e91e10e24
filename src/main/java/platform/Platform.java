package platform;

/**
 * The build's store: this build sells through Google Play, not the Amazon Appstore.
 */
public class Platform {
    private static final boolean AMAZON_BUILD = false;

    public static boolean isAmazonBuild() {
        return AMAZON_BUILD;
    }
}
