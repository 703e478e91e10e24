/*
 * Results of duels between two country groups, read from JSON and kept for a short time. setGroups
 * indexes the groups by name and takes the second group as country 2. Country 1's wins are then
 * whatever country 2 did not win out of all games played. isFresh reports whether the object is
 * less than two minutes old, counted from its construction.
 */
package com.quataren.poker.model.rpc.duel;

import java.io.Serializable;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSetter;

public class DuelStats implements Serializable {
    private static final long VALID_TIME_MILLIS = 120000;
    private static final long serialVersionUID = 5214533581038131561L;
    /**
     * Set when the object is created, including during deserialization, so freshness counts from
     * the moment the JSON was read.
     */
    private long mCreatedTimeMillis = System.currentTimeMillis();
    @JsonProperty("played")
    private long mGamesPlayed;
    private String mGroupNameCountry2 = "";
    private HashMap<String, Group> mGroups;

    public static final class Group implements Serializable {
        private static final long serialVersionUID = -9053611197088978723L;
        @JsonProperty("name")
        private String mName;
        @JsonProperty("won")
        private long mWon;

        static String nameOf(Group group) {
            return group.mName;
        }

        public String getName() {
            return this.mName;
        }

        public long getWon() {
            return this.mWon;
        }
    }

    public int getCountry1WinningPercentage() {
        if (this.mGamesPlayed > 0) {
            // The complement of country 2's rounded share, so the two percentages always add up to
            // 100. For example, 7 wins out of 10 for country 2 gives 30 here and 70 there.
            return 100 - getCountry2WinningPercentage();
        }
        return 0;
    }

    public long getCountry1Wins() {
        return this.mGamesPlayed - getCountry2Wins();
    }

    public int getCountry2WinningPercentage() {
        // The share is rounded to the nearest whole percent. For example, 2 wins out of 3 games
        // gives 66.67, which rounds to 67.
        return (int) Math.round((((double) getCountry2Wins()) / (((double) this.mGamesPlayed) * 1.0d)) * 100.0d);
    }

    public long getCountry2Wins() {
        Group g = this.mGroups.get(this.mGroupNameCountry2);
        // A country 2 name that matches no group counts as zero wins.
        return g != null ? g.getWon() : 0;
    }

    public long getNumHandsPlayed() {
        return this.mGamesPlayed;
    }

    public boolean isFresh() {
        // Because of abs, a clock moved back by less than two minutes still counts as fresh.
        return Math.abs(System.currentTimeMillis() - this.mCreatedTimeMillis) < VALID_TIME_MILLIS;
    }

    @JsonSetter("groups")
    public void setGroups(Group[] groups) {
        // A later group with the same name replaces an earlier one in the map.
        this.mGroups = new HashMap(groups.length);
        for (Group group : groups) {
            this.mGroups.put(group.getName(), group);
        }
        // With fewer than two groups, the country 2 name keeps its initial value.
        if (groups.length >= 2) {
            this.mGroupNameCountry2 = Group.nameOf(groups[1]);
        }
    }
}
