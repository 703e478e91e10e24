/*
 * One ranked user from the leaderboard JSON, exposed read-only through getters.
 */
package com.quataren.poker.model.rpc.leaderboard;

import org.codehaus.jackson.annotate.JsonProperty;

public class LeaderboardUser {
    @JsonProperty("avatar")
    private int mAvatarId;
    @JsonProperty("chips")
    private long mChips;
    /**
     * -1 marks a user whose JSON had no country. A value present in the payload replaces it.
     */
    @JsonProperty("country")
    private int mCountry = -1;
    /**
     * Stays 0 when the payload has no fbId.
     */
    @JsonProperty("fbId")
    private long mFacebookId;
    @JsonProperty("id")
    private int mUserId;
    @JsonProperty("username")
    private String mUsername;

    public int getAvatarId() {
        return this.mAvatarId;
    }

    public long getChips() {
        return this.mChips;
    }

    public int getCountryId() {
        return this.mCountry;
    }

    public long getFacebookId() {
        return this.mFacebookId;
    }

    public int getUserId() {
        return this.mUserId;
    }

    public String getUsername() {
        return this.mUsername;
    }
}
