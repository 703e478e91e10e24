/*
 * Server messages are built by Frames.bytes from a lambda that writes their fields in wire order.
 * readBack decodes these bytes into the named class, and the test checks the result through its
 * getters. Client requests go through roundTrip, whose returned message some checks read further.
 * The first byte is the message type. Type 29 is followed by a subtype byte that selects the
 * class, and setting 0x40 on the type byte sets a flag that changes how the message reads.
 */
package packet;

import static app.wire.Frames.bytes;
import static app.wire.Frames.readBack;
import static app.wire.Frames.roundTrip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.records.ValueRecord;
import app.session.SubtypeSixMessage;
import org.junit.Test;
import protocol.messages.BitSetMessage;
import protocol.messages.ConfigMessage;
import protocol.messages.ExtendedMessage;
import protocol.messages.LongWithOptionalMessage;
import protocol.messages.SlotArrayPacket;
import session.LogoutRequest;

/**
 * Server messages are read from bytes laid out by hand, client requests from what they write; each
 * must write back the bytes it was read from.
 */
public class MessageFamiliesTest {
	@Test
	public void topLevelServerMessages() throws Exception {
		// Type 2, then a short count of 1, so getTables()[0] is the single table record written
		// after it.
		TableList list = readBack(bytes(out -> {
			out.writeByte(2);
			out.writeShort(1);
			out.writeInt(77); out.writeShort(3); out.writeByte(9); out.writeByte(4); out.writeInt(10);
			out.writeByte(0); out.writeInt(800); out.writeInt(4000); out.writeBoolean(false);
			out.writeBoolean(true); out.writeInt(0); out.writeBoolean(false); out.writeByte(3);
		}), TableList.class);
		TableList.Table table = list.getTables()[0];
		assertEquals(77, table.id);
		assertEquals(4, table.players);
		assertEquals(800, table.buyin);
		assertTrue(table.isTurbo());
		assertEquals(3, table.getVariant());

		ChatMessage2 profile = readBack(bytes(out -> {
			out.writeByte(7);
			// The country is written as the byte 200 (0xC8) and must come back as 200, not -56, so
			// it is read as an unsigned byte.
			out.writeLong(5000); out.writeByte(1); out.writeByte(30); out.writeByte(200); out.writeByte(4);
			out.writeByte(3);
			out.writeVarLong(12); out.writeVarLong(2); out.writeVarLong(340); out.writeVarLong(5);
			out.writeLong(1001); out.writeBoolean(true);
		}), ChatMessage2.class);
		assertEquals(5000, profile.getChips());
		assertEquals(200, profile.getCountryId());
		assertEquals(3, profile.getFriendState());
		assertEquals(340, profile.getXp());
		assertTrue(profile.isVip());
		assertEquals(1001, profile.getFbId());

		// Flag six: fatal.
		MiscMessage alert = readBack(bytes(out -> { out.writeByte(20 | 0x40); out.writeUTF("closing"); }), MiscMessage.class);
		assertEquals("closing", alert.getMessage());
		assertTrue(alert.shouldFinish());

		// Nothing is asserted on this message. It only has to decode, and write back, a type 22
		// with two shorts.
		readBack(bytes(out -> { out.writeByte(22); out.writeShort(120); out.writeShort(14); }), RawMessage.class);
	}

	@Test
	public void subtypeServerMessages() throws Exception {
		// Type 29 with subtype 23. The same type byte is read into a different class for each
		// subtype below.
		NoticeMessage bonus = readBack(bytes(out -> {
			out.writeByte(29); out.writeByte(23);
			out.writeVarLong(1000); out.writeVarLong(2); out.writeByte(3); out.writeVarLong(1);
		}), NoticeMessage.class);
		assertEquals(1000, bonus.getChips());
		assertEquals(3, bonus.getMode());

		DuelState duels = readBack(bytes(out -> {
			out.writeByte(29); out.writeByte(14);
			out.writeVarLong(1); out.writeInt(55); out.writeUTF("Duel"); out.writeVarLong(2500); out.writeVarLong(2);
		}), DuelState.class);
		// getDuels gives an untyped list, so the element is cast to DuelState.Duel.
		DuelState.Duel duel = (DuelState.Duel) duels.getDuels().get(0);
		assertEquals(55, duel.id);
		assertEquals(2500, duel.buyin);

		AckMessage referral = readBack(bytes(out -> {
			out.writeByte(29); out.writeByte(26);
			out.writeUTF("ABC"); out.writeUTF("https://example.invalid/r/ABC");
			out.writeVarLong(500); out.writeVarLong(1000); out.writeVarLong(3); out.writeVarLong(3000);
		}), AckMessage.class);
		assertEquals("ABC", referral.getInviteCode());
		assertEquals(3000, referral.getEarned());

		LogoutRequest stats = readBack(bytes(out -> {
			out.writeByte(29); out.writeByte(5);
			// The var long 2 is the count of achievement bytes that follow. The byte 0x80 is
			// compared as (byte) 0x80, which is -128.
			out.writeVarLong(2); out.writeByte(0x05); out.writeByte(0x80);
			out.writeVarLong(1200); out.writeVarLong(200); out.writeUTF("AsKdQh2c3d");
			out.writeVarLong(40); out.writeVarLong(9);
		}), LogoutRequest.class);
		assertArrayEquals(new byte[] { 5, (byte) 0x80 }, stats.getAchievementData());
		assertEquals("AsKdQh2c3d", stats.getLatestCards());
		assertEquals(9, stats.getRoundsWon());

		MarkerMessage found = readBack(bytes(out -> {
			out.writeByte(29); out.writeByte(10);
			// After the leading 1 come the table id 31, an int 0 and the boolean that isAutoSeat
			// reports.
			out.writeByte(1); out.writeInt(31); out.writeInt(0); out.writeBoolean(true);
		}), MarkerMessage.class);
		assertEquals(31, found.getTableId());
		assertTrue(found.isAutoSeat());

		// An MTT start: flag six marks the value, kind 1 adds table id, auto-seat and name.
		ValueRecord mtt = readBack(bytes(out -> {
			// 29 | 0x40 = 93. getCode gives 12, the table id that kind 1 adds.
			out.writeByte(29 | 0x40); out.writeByte(18);
			out.writeByte(1); out.writeVarLong(900); out.writeInt(12); out.writeByte(1); out.writeUTF("Sunday");
		}), ValueRecord.class);
		assertEquals(900, mtt.getValue());
		assertEquals(12, mtt.getCode());

		// Subtype 6 has no body, so the whole message is these two bytes.
		readBack(bytes(out -> { out.writeByte(29); out.writeByte(6); }), SubtypeSixMessage.class);
	}

	@Test
	public void clientRequestsReadBack() throws Exception {
		// Each constructor form is written and read back, including empty strings and a null
		// argument. The last five checks also read a field of the message that roundTrip returns.
		roundTrip(new TableListRequest());
		roundTrip(new TableListRequest(true));
		roundTrip(new PlayerStatusRequest(true, 1, 7, ""));
		roundTrip(new PlayerStatusRequest(false, "ann", "pw", "a@b.c", 2, 30, 7, 5, "", null, 0, false, "hi"));
		roundTrip(new LabeledMessage(null, null, new TextBlock("device"), "push"));
		roundTrip(new PingMessage(true));
		roundTrip(new LogoutRequest());
		roundTrip(new ListMessage());
		roundTrip(SubtypeMessage.create(27));
		assertEquals(1, roundTrip(MarkerMessage.range(100, 5000)).getAction());
		assertEquals(2, roundTrip(new MarkerMessage(2)).getAction());
		assertEquals(9, roundTrip(new HeartbeatMessage(9, 100, 2, 1234567890123L)).getProductId());
		assertEquals(4000, roundTrip(ValueRecord.ofType5(4000)).getValue());
	}

	/**
	 * Messages with optional or counted fields: the writer puts back each byte the reader took.
	 */
	@Test
	public void optionalAndCountedFieldsWriteBackWhatTheyRead() throws Exception {
		// Join OK with three board cards and one player.
		readBack(bytes(out -> {
			// In the body, the -1 after the three card bytes 12, 25 and 38 ends the board cards.
			out.writeByte(34); out.writeInt(8);
			out.writeShort(3); out.writeInt(10); out.writeByte(2); out.writeByte(1); out.writeByte(1); out.writeByte(0);
			out.writeShort(50); out.writeByte(0); out.writeVarLong(400); out.writeVarLong(4000); out.writeBoolean(false);
			out.writeByte(1); out.writeVarLong(60);
			out.writeByte(12); out.writeByte(25); out.writeByte(38); out.writeByte(-1);
			out.writeInt(5); out.writeUTF("bob"); out.writeVarLong(990); out.writeByte(2); out.writeBoolean(true);
			out.writeBoolean(true); out.writeVarLong(20); out.writeByte(3); out.writeByte(44); out.writeByte(0);
			out.writeByte(20);
		}), ConfigMessage.class);
		readBack(bytes(out -> {
			out.writeByte(16); out.writeShort(1); out.writeUTF("ann"); out.writeLong(90000); out.writeByte(7);
		}), RecordListMessage.class);
		readBack(bytes(out -> {
			out.writeByte(42); out.writeInt(8);
			out.writeByte(2); out.writeByte(0); out.writeByte(-1);
			out.writeByte(1); out.writeByte(12); out.writeByte(25); out.writeByte(4);
			for (int card = 0; card < 5; card++) out.writeByte(card);
		}), SlotArrayPacket.class);
		readBack(bytes(out -> {
			out.writeByte(40); out.writeInt(8); out.writeByte(1); out.writeByte(2); out.writeVarLong(300); out.writeByte(5);
		}), protocol.messages.RecordListMessage.class);
		// Type 13 with two ints and a name. It must write back the same bytes it was read from.
		readBack(bytes(out -> { out.writeByte(13); out.writeInt(7); out.writeInt(0); out.writeUTF("ann"); }), StatsMessage.class);
		// The frame stops after the var long, so the optional part is absent, and writing the
		// message back must not add it.
		readBack(bytes(out -> { out.writeByte(33); out.writeInt(8); out.writeVarLong(500); }), LongWithOptionalMessage.class);
		readBack(bytes(out -> {
			out.writeByte(51); out.writeInt(8); out.writeByte(2);
			// 0x80000001 is an int literal, so it is negative (-2147483647). It is widened to a
			// negative long, and a negative var long must also come back unchanged.
			out.writeVarLong(1); out.writeVarLong(0x80000001); out.writeByte(0);
		}), BitSetMessage.class);
		// Type 51 again. With 1 instead of 2 in the byte after the int, these bytes are read as an
		// ExtendedMessage rather than a BitSetMessage.
		readBack(bytes(out -> {
			out.writeByte(51); out.writeInt(8); out.writeByte(1);
			out.writeVarLong(3); out.writeByte(1); out.writeByte(0); out.writeByte(0);
		}), ExtendedMessage.class);
	}
}
