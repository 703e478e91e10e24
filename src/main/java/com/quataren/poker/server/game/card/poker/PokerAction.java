/*
 * Holds integer codes for poker actions and maps them to display names. names is indexed by code,
 * so FOLD 0 through POST 8 line up with its nine entries. NONE gives "None" and any other code
 * gives null.
 */
package com.quataren.poker.server.game.card.poker;

/**
 * A collection of actions that player can make in poker.
 */
public final class PokerAction {
    public static final int NONE = -1, FOLD = 0, CHECK = 1, CALL = 2, BET = 3, RAISE = 4,
            BB = 5, SB = 6, CHECK_OR_FOLD = 7, POST = 8;

    private static final String[] names = {"Fold", "Check", "Call", "Bet", "Raise",
            "BB", "SB", "Check/Fold", "Post"};

    private PokerAction() {}

    public static String toString(int action) {
        return action >= 0 && action < names.length ? names[action] :
                action == NONE ? "None" : null;
    }
}
