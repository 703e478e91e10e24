/*
 * Decodes and encodes the blackjack round state that follows the game-event header. readFrom and
 * writeTo handle the fields in the same order, so an event that was read and then written gives
 * the same body. The state var-long is kept as a bit set, and each is or can accessor tests one
 * flag of it.
 */
package app.protocol;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import packet.ListCodec;

/**
 * Blackjack event 5, the round state: the round's challenge, a var-long of state bits, the active
 * hand, the dealer's hand, then a count byte and the player's hands.
 */
public final class BlackjackResult extends GameEvent {
	/**
	 * Each flag is a distinct power of two, so several can be set at once.
	 */
	private static final int ROUND_OVER = 1;
	private static final int RESTORED = 2;
	private static final int IN_PROGRESS = 4;
	private static final int ACKED = 8;
	private static final int SETTLED = 16;
	private static final int CAN_DOUBLE = 32;
	private static final int CAN_SPLIT = 64;
	private static final int CAN_HIT = 128;
	private static final int CAN_STAND = 256;
	
	private long challenge;
	private int state;
	private int activeHand;
	private HandResult dealerHand;
	private ArrayList<HandResult> hands;
	
	public BlackjackResult() {
		super(5);
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		challenge = input.readVarLong();
		// Narrowed to int; every flag defined here lies in the low nine bits.
		state = (int)input.readVarLong();
		// Read as a signed byte, while the hand count below is read unsigned (0 to 255).
		activeHand = input.readByte();
		dealerHand = new HandResult(input);
		
		int size = input.readUnsignedByte();
		
		hands = new ArrayList<HandResult>(size);
		
		for(int i = 0; i < size; i++)
			hands.add(new HandResult(input));
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeVarLong(challenge);
		output.writeVarLong(state);
		output.writeByte(activeHand);
		// dealerHand and hands must already be set, as readFrom sets them, before writing; the
		// hand count goes out as a single byte.
		dealerHand.write(output);
		output.writeByte(hands.size());
		
		for(Iterator<HandResult> i = hands.iterator(); i.hasNext();)
			i.next().write(output);
	}
	
	private boolean hasState(int bit) {
		// Any nonzero AND means the bit is present. For example, state 5 (1 + 4) makes isRoundOver
		// and isInProgress both true and every other check false.
		return (state & bit) != 0;
	}
	
	public boolean isRoundOver() {
		return hasState(ROUND_OVER);
	}
	
	/**
	 * A state sent again after a reconnect, whose chips were already settled.
	 */
	public boolean isRestored() {
		return hasState(RESTORED);
	}
	
	public boolean isInProgress() {
		return hasState(IN_PROGRESS);
	}
	
	public boolean isAcked() {
		return hasState(ACKED);
	}
	
	public boolean isSettled() {
		return hasState(SETTLED);
	}
	
	public boolean canDouble() {
		return hasState(CAN_DOUBLE);
	}
	
	public boolean canSplit() {
		return hasState(CAN_SPLIT);
	}
	
	public boolean canHit() {
		return hasState(CAN_HIT);
	}
	
	public boolean canStand() {
		return hasState(CAN_STAND);
	}
	
	public long getChallenge() {
		return challenge;
	}
	
	public int getActiveHand() {
		return activeHand;
	}
	
	public HandResult getDealerHand() {
		return dealerHand;
	}
	
	public ArrayList<HandResult> getHands() {
		return hands;
	}
	
	/**
	 * A hand: its result (0 not over, 1 lost, 2 push, 3 won, 4 blackjack), the bet and the card
	 * codes.
	 */
	public static final class HandResult {
		private final byte result;
		private final long bet;
		private final int[] cards;
		
		HandResult(WireInputStream input) throws IOException {
			// The order matches write: a result byte, a var-long bet, then the cards as a
			// ListCodec int array.
			result = input.readByte();
			bet = input.readVarLong();
			cards = ListCodec.readIntArray(input);
		}
		
		void write(WireOutputStream output) throws IOException {
			output.writeByte(result);
			output.writeVarLong(bet);
			ListCodec.writeIntArray(cards, output);
		}
		
		public byte getResult() {
			return result;
		}
		
		public long getBet() {
			return bet;
		}
		
		public int[] getCards() {
			return cards;
		}
	}
}
