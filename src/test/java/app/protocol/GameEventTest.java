/*
 * Builds slot and blackjack event bytes field by field, reads each back as its message class and
 * checks the decoded fields. readBack also writes each message again and compares the bytes, so
 * every case tests writing as well as reading. The last test builds client requests and
 * round-trips them.
 */
package app.protocol;

import static app.wire.Frames.bytes;
import static app.wire.Frames.readBack;
import static app.wire.Frames.roundTrip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import requests.ShopRequest;
import requests.TableSeatRequest;

/**
 * Mini-game events inside type 29, subtype 9, each after its own event type byte.
 */
public class GameEventTest {
	@Test
	public void slotEventsFromTheServer() throws Exception {
		ByteStream spin = readBack(bytes(out -> {
			// The third byte is the event type, 1 here, which getEventType returns.
			out.writeByte(29); out.writeByte(9); out.writeByte(1);
			out.writeByte(3); out.writeByte(15);
			// Fifteen cell bytes follow the 3 and the 15, and the test expects 5 columns from
			// them.
			for (int cell = 0; cell < 15; cell++) out.writeByte(cell % 10);
			// One line entry follows; its last field, the var-long 750, is read back as the
			// payout.
			out.writeByte(1); out.writeByte(4); out.writeByte(3); out.writeByte(0); out.writeVarLong(750);
		}), ByteStream.class);
		assertEquals(1, spin.getEventType());
		assertEquals(5, spin.getColumnCount());
		assertEquals(750, ((ByteStream.ResultEntry) spin.getLines().get(0)).payout);

		PayTable payouts = readBack(bytes(out -> {
			out.writeByte(29); out.writeByte(9); out.writeByte(3);
			out.writeByte(1); out.writeByte(6);
			// The entry's index is 6; the var-long 3 comes before the three counts, which are read
			// back as {0, 20, 100}.
			out.writeVarLong(3); out.writeVarLong(0); out.writeVarLong(20); out.writeVarLong(100);
		}), PayTable.class);
		PayTable.PayEntry entry = (PayTable.PayEntry) payouts.getEntries().get(0);
		assertEquals(6, entry.getIndex());
		assertArrayEquals(new int[] { 0, 20, 100 }, entry.getCounts());

		// Event 2 carries only a code; event 4 carries two var-longs, and the second one, 5000, is
		// the refill.
		assertEquals(27, readBack(bytes(out -> {
			out.writeByte(29); out.writeByte(9); out.writeByte(2); out.writeVarLong(27);
		}), SlotEvent.class).getCode());
		assertEquals(5000, readBack(bytes(out -> {
			out.writeByte(29); out.writeByte(9); out.writeByte(4); out.writeVarLong(40); out.writeVarLong(5000);
		}), LowChipsEvent.class).getRefill());
	}

	@Test
	public void blackjackEventsFromTheServer() throws Exception {
		// Round over and settled (1 | 16), hit allowed (128); the dealer and one won hand.
		BlackjackResult round = readBack(bytes(out -> {
			out.writeByte(29); out.writeByte(9); out.writeByte(5);
			out.writeVarLong(12); out.writeVarLong(1 | 16 | 128); out.writeByte(0);
			out.writeByte(0); out.writeVarLong(0); out.writeVarLong(2); out.writeVarLong(9); out.writeVarLong(20);
			// One player hand follows the dealer's, and its first byte, 3, is what getResult
			// returns.
			out.writeByte(1);
			out.writeByte(3); out.writeVarLong(200); out.writeVarLong(2); out.writeVarLong(12); out.writeVarLong(25);
		}), BlackjackResult.class);
		assertEquals(12, round.getChallenge());
		assertTrue(round.isRoundOver() && round.isSettled() && round.canHit());
		// Only bits 1, 16 and 128 are set, so both the in-progress check and the stand check read
		// false.
		assertFalse(round.isInProgress() || round.canStand());
		assertArrayEquals(new int[] { 9, 20 }, round.getDealerHand().getCards());
		assertEquals(3, round.getHands().get(0).getResult());

		assertEquals(10, readBack(bytes(out -> {
			out.writeByte(29); out.writeByte(9); out.writeByte(7); out.writeVarLong(10);
		}), ErrorMessage.class).getError());

		PageRequest page = readBack(bytes(out -> {
			out.writeByte(29); out.writeByte(9); out.writeByte(8);
			// Event 8 carries a byte, a UTF message, and true for a needed refresh.
			out.writeByte(2); out.writeUTF("Locked until level 3"); out.writeBoolean(true);
		}), PageRequest.class);
		assertEquals("Locked until level 3", page.getMessage());
		assertTrue(page.isRefreshNeeded());
	}

	@Test
	public void requestsReadBack() throws Exception {
		// roundTrip already compares the class and the bytes, so most cases here need no field
		// asserts.
		assertEquals(8, roundTrip(new PageRequest(2)).getEventType());
		roundTrip(new PayTable());
		// A deal with a millisecond time that does not fit in an int, so the var-long needs more
		// than four bytes.
		roundTrip(ShopRequest.forRange(1700000000000L, 500));
		// forIdWithFlag puts its byte, 4, into the action field.
		roundTrip(ShopRequest.forIdWithFlag(12, (byte) 4));
		roundTrip(new TableSeatRequest(100, (byte) 9, false));
	}
}
