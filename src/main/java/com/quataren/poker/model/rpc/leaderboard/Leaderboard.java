/*
 * Leaderboard payload whose region and user entries sit inside a nested leaderboard object in the
 * JSON. Both getters dereference inner, which stays null when the JSON has no leaderboard key.
 */
package com.quataren.poker.model.rpc.leaderboard;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class Leaderboard {
    @JsonProperty("leaderboard")
    private Inner inner;

    private static class Inner {
        @JsonProperty
        public int region;
        @JsonProperty
        public ArrayList<LeaderboardEntry> users;

        private Inner() {
        }
    }

    public ArrayList<LeaderboardEntry> getEntries() {
        return this.inner.users;
    }

    public int getRegion() {
        return this.inner.region;
    }
}
