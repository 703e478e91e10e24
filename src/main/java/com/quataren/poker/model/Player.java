/*
 * Mutable state of one seated player during a deal: stack, chips staked in the current deal, hole
 * cards and action flags. A player is built either from explicit profile values or from a
 * ConfigMessage.Setting, whose fields are copied onto player fields. newHand settles the last
 * deal's stake into the stack before the next deal starts.
 */
package com.quataren.poker.model;

import protocol.messages.ConfigMessage;

import com.quataren.poker.server.game.card.Card;

public class Player {
    public int action;
    public boolean act;
    public boolean active;
    public String actionText;
    public int avatar;
    public Card card1;
    public Card card2;
    public long facebookId;
    public final int id;
    public boolean inHand;
    public final String name;
    public final int seat;
    public long stack;
    /**
     * Chips committed in the current deal. They are still counted inside stack until newHand
     * subtracts them.
     */
    public long stakeInDeal;
    public final int country;

    public Player(int id, String name, int seat, int country, int avatar, long facebookId) {
        this.id = id;
        this.name = name;
        this.seat = seat;
        this.country = country;
        this.avatar = avatar;
        this.facebookId = facebookId;
    }

    public Player(ConfigMessage.Setting p) {
        this.id = p.id;
        this.name = p.name;
        // Stack becomes size plus the staked amount, while stakeInDeal holds that amount, so stack
        // minus stake equals size. For example, size 900 and timestamp 100 give stack 1000 and
        // stakeInDeal 100.
        this.stack = p.size + p.timestamp;
        this.seat = p.type;
        this.active = p.locked;
        this.inHand = p.hidden;
        this.stakeInDeal = p.timestamp;
        this.country = p.slot;
        this.avatar = p.level;
        this.action = p.rank;
    }

    public int getSeat() {
        return this.seat;
    }

    public boolean hasChips() {
        return this.stack > 0;
    }

    /**
     * Looks at the chips left after this deal's stake. With stack 500 and stake 500 the player is
     * all in and the result is false.
     */
    public boolean isInHandAndNotAllIn() {
        return this.inHand && this.stack - this.stakeInDeal > 0;
    }

    public void newHand() {
        // This is decided on the chips left after last deal's stake, which is deducted below. A
        // player whose whole stack was staked last deal is not marked in hand here.
        this.inHand = this.active && this.stack - this.stakeInDeal > 0;
        this.actionText = null;
        // The deduction comes after inHand is set, which already used stack minus stake. The stake
        // is zeroed only after it is deducted.
        this.stack -= this.stakeInDeal;
        this.stakeInDeal = 0;
        this.card1 = null;
        this.card2 = null;
    }

    public void setHand(Card c1, Card c2) {
        this.card1 = c1;
        this.card2 = c2;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
