/*
 * One leaderboard row, wrapping the user object found under the JSON key user.
 */
package com.quataren.poker.model.rpc.leaderboard;

import org.codehaus.jackson.annotate.JsonProperty;

public class LeaderboardEntry {
    @JsonProperty("user")
    private LeaderboardUser mUser;

    public LeaderboardUser getUser() {
        return this.mUser;
    }
}
