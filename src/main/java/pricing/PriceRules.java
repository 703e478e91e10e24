package pricing;

/**
 * Price display rules. Test pricing (a price of exactly 100 shown as 99.99) is off in this build:
 * prices show as the server lists them.
 */
public class PriceRules {
    private static final boolean TEST_PRICE = false;

    public static boolean useTestPrice() {
        return TEST_PRICE;
    }
}
