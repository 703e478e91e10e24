/*
 * Base type of every message and the codec for its framing. read takes the control byte, builds
 * the subclass for its low six bits, reads a table id for table types and leaves the rest of the
 * stream to that subclass's deserialize. serializeMessage does the reverse into a
 * SerializedMessage. The type field holds the whole control byte, flags included, and getType
 * strips the flags. Attachable messages are embedded in another message's body through attach and
 * detach, with no control byte, so they may not use flags.
 */
package com.quataren.poker.net;

import com.quataren.poker.net.messages.CustomErrorMessage;
import com.quataren.poker.net.messages.ErrorMessage;
import com.quataren.poker.net.messages.FriendEventMessage;
import com.quataren.poker.net.messages.FriendListMessage;
import com.quataren.poker.net.messages.HelloMessage;
import com.quataren.poker.net.messages.LeaderboardMessage;
import com.quataren.poker.net.messages.LoginMessage;
import com.quataren.poker.net.messages.LoginOkMessage;
import com.quataren.poker.net.messages.PaymentListMessage;
import com.quataren.poker.net.messages.PingMessage;
import com.quataren.poker.net.messages.StatisticsMessage;
import com.quataren.poker.net.messages.TableSearchResultMessage;
import com.quataren.poker.net.messages.UserInfoMessage;
import com.quataren.poker.net.messages.UserInfoRequestMessage;
import com.quataren.poker.net.messages.UserUpdateMessage;
import com.quataren.poker.net.messages.game.ActMessage;
import com.quataren.poker.net.messages.game.ActOtherMessage;
import com.quataren.poker.net.messages.game.ActionTimeoutPingMessage;
import com.quataren.poker.net.messages.game.BlindChangeMessage;
import com.quataren.poker.net.messages.game.BuyInMessage;
import com.quataren.poker.net.messages.game.ChatMessage;
import com.quataren.poker.net.messages.game.DealCommunityMessage;
import com.quataren.poker.net.messages.game.GameErrorMessage;
import com.quataren.poker.net.messages.game.HandDoneMessage;
import com.quataren.poker.net.messages.game.JoinOkMessage;
import com.quataren.poker.net.messages.game.LeaveMessage;
import com.quataren.poker.net.messages.game.NewHandMessage;
import com.quataren.poker.net.messages.game.PlayerActionMessage;
import com.quataren.poker.net.messages.game.PotMessage;
import com.quataren.poker.net.messages.game.RebuyMessage;
import com.quataren.poker.net.messages.game.RejoinOkMessage;
import com.quataren.poker.net.messages.game.RejoinOtherMessage;
import com.quataren.poker.net.messages.game.ShowHandMessage;
import com.quataren.poker.net.messages.game.SitDownMessage;

import java.io.IOException;

/**
 * Holds a message that is communicated between this client & server.
 * 
 * Every message starts with a control byte:
 * 
 * 0-5 message type
 * 6 message flag
 * 7 server flag
 * 
 * and is followed by a table id if it is a table message (type 30 and up).
 * 
 */
public class Message {

	/**
	 * Type codes must fit the six low bits of the control byte, 0 to 63; codes from 30 up are sent
	 * with a table id.
	 */
	public static final int TABLE_SEARCH = 0;

	public static final int ERROR = 1;
	
	public static final int TABLE_SEARCH_RESULT = 2;
	
	public static final int LOGIN = 3;
	public static final int USER_UPDATE = 4;
	public static final int PING = 5;
	public static final int HELLO = 6;
	public static final int USER_INFO = 7;
	public static final int USER_INFO_REQUEST = 8;
	public static final int SERVER_SHUTDOWN = 9;
	public static final int CLOSE = 11;
	public static final int UPDATE_OK = 12;
	public static final int LOGIN_OK = 13;
	public static final int ALIVE = 14;

	public static final int LEADERBOARD_REQUEST = 15;
	public static final int LEADERBOARD_RESULT = 16;

	public static final int FRIEND_EVENT = 17;
	public static final int FRIEND_LIST = 18;
	public static final int FRIEND_LIST_REQUEST = 19;

	public static final int CUSTOM_ERROR = 20;

	public static final int STATISTICS_REQUEST = 21;
	public static final int STATISTICS = 22;
	
	public static final int PAYMENT_LIST = 23;
	public static final int PAYMENT_LIST_REQUEST = 24;
	
	public static final int ALIVE_REPLY = 25;
	
    // Game messages
	public static final int JOIN = 30;
	public static final int LEAVE = 31;
	public static final int CHAT = 32;
	public static final int BUY_IN = 33;
	public static final int JOIN_OK = 34;
	public static final int SIT_DOWN = 35;
	public static final int NEW_HAND = 36;
	public static final int PLAYER_ACTION = 37;
	public static final int ACT = 38;
	public static final int DEAL_COMMUNITY = 39;
	public static final int HAND_DONE = 40;
	public static final int IDLE = 41;
	public static final int SHOW_HAND = 42;
	public static final int REBUY = 43;
	public static final int ACT_OTHER = 44;
	public static final int REJOIN = 45;
	public static final int GAME_ERROR = 46;
	public static final int ACTION_TIMEOUT_PING = 47;
	public static final int REJOIN_OTHER = 48;
	public static final int POT = 49;
	public static final int BLIND_CHANGE = 50;

	/**
	 * The full control byte: the type in bits 0 to 5 plus any flag bits, set by setFlag and
	 * setServerFlag or read as-is from the wire.
	 */
	private int type;

	/**
	 * Only written and read when isTableMessage is true; otherwise it stays 0.
	 */
	private int tableId;

	/**
	 * Used for messages built in read, whose type and table id are filled in afterwards.
	 */
	protected Message() {
	}

	/**
	 * type may already carry flag bits; serializeMessage sends them unchanged.
	 */
	public Message(int type) {
		this.type = type;
	}

	public Message(int type, int tableId) {
		this.type = type;
		this.tableId = tableId;
	}

	/**
	 * Example: a control byte of 0xE5, with both flags set, gives 0xE5 & 0x3F = 37, PLAYER_ACTION.
	 */
	public final int getType() {
		return type&0x3f;
	}
	
	public final boolean isTableMessage() {
		return getType()>=30;
	}
	
	public final int getTableId() {
		return tableId;
	}

	private static final byte getTypeWithoutFlags(int type) {
		return (byte) (type & 0x3f);
	}

	// ------------------
	
	protected final boolean getServerFlag() {
		return getFlag(7);
	}
	
	protected final void setServerFlag() {
		setFlag(7);
	}
	
	/**
	 * Attachable messages have no control byte, so there is no place for flags and both accessors
	 * throw for them.
	 */
	private boolean getFlag(int idx) {
		if (isAttachable()) {
			throw new UnsupportedOperationException("Includable messages may not use flags");
		}
		return (type & (1<<idx)) != 0;
	}

	private void setFlag(int idx) {
		if (isAttachable()) {
			throw new UnsupportedOperationException("Includable messages may not use flags");
		}
		type |= (1<<idx);
	}
	
	// ------------------
	
	protected final boolean getFlag() {
		return getFlag(6);
	}
	
	protected final void setFlag() {
		setFlag(6);
	}
	
	/**
	 * Do we need to be logged in to send this message?
	 * @return
	 */
	public boolean isLoginRequired() {
		return true;
	}
	
	protected boolean isAttachable() {
		return false;
	}

	/**
	 * Writes only m's body into the caller's stream, with no control byte or table id; the reading
	 * side must call detach at the same point in its own deserialize.
	 */
	protected static final void attach(Message m, ADataOutputStream dos) throws IOException {
		if (!m.isAttachable()) {
			throw new IllegalArgumentException("Message is not attachable");
		}

		m.serialize(dos);
	}

	protected static final void detach(Message m, ADataInputStream dis) throws IOException {
		if (!m.isAttachable()) {
			throw new IllegalArgumentException("Message is not attachable");
		}
		
		m.deserialize(dis);
	}
	
	/**
	 * The base versions write and read nothing, so a plain Message is just its control byte and,
	 * for table types, its table id.
	 */
	protected void serialize(ADataOutputStream dos) throws IOException {
		// not implemented
	}

	protected void deserialize(ADataInputStream dis) throws IOException  {
		// not implemented
	}
	
	public static Message read(ADataInputStream dis) throws IOException {
		Message m;

		// At end of stream read returns -1, which masks to 63; that builds a plain Message, and
		// because 63 counts as a table type, readInt then throws EOFException.
		int type = dis.read();
		switch (Message.getTypeWithoutFlags(type)) {
			// Generic messages
			
			case Message.ERROR: m=new ErrorMessage(); break;
			case Message.TABLE_SEARCH_RESULT: m=new TableSearchResultMessage(); break;
			case Message.HELLO: m=new HelloMessage(); break;
			case Message.LOGIN: m=new LoginMessage(); break;
			case Message.LOGIN_OK: m=new LoginOkMessage(); break;
			case Message.PING: m=new PingMessage(); break;
			case Message.USER_UPDATE: m=new UserUpdateMessage(); break;

			case Message.LEADERBOARD_RESULT: m=new LeaderboardMessage(); break;

			case Message.USER_INFO: m=new UserInfoMessage(); break;
			case Message.USER_INFO_REQUEST: m=new UserInfoRequestMessage(); break;

			case Message.FRIEND_EVENT: m=new FriendEventMessage(); break;
			case Message.FRIEND_LIST: m=new FriendListMessage(); break;
			
			case Message.CUSTOM_ERROR: m=new CustomErrorMessage(); break;
			
			case Message.STATISTICS: m=new StatisticsMessage(); break;

			case Message.PAYMENT_LIST: m=new PaymentListMessage(); break;
			
			// Table Messages
			
			case Message.JOIN_OK: m=new JoinOkMessage(); break;
			case Message.LEAVE: m=new LeaveMessage(); break;
			case Message.SIT_DOWN: m=new SitDownMessage(); break;
			case Message.NEW_HAND: m=new NewHandMessage(); break;
			case Message.CHAT: m=new ChatMessage(); break;
			case Message.BUY_IN: m=new BuyInMessage(); break;
			case Message.PLAYER_ACTION: m=new PlayerActionMessage(); break;
			case Message.ACT: m=new ActMessage(); break;
			case Message.DEAL_COMMUNITY: m=new DealCommunityMessage(); break;
			case Message.HAND_DONE: m=new HandDoneMessage(); break;

			case Message.REJOIN_OTHER: m=new RejoinOtherMessage(); break;
			case Message.SHOW_HAND: m=new ShowHandMessage(); break;
			case Message.REBUY: m=new RebuyMessage(); break;
			case Message.ACT_OTHER: m = new ActOtherMessage(); break;
			case Message.REJOIN: m = new RejoinOkMessage(); break;
			
			case Message.GAME_ERROR: m=new GameErrorMessage(); break;
			case Message.ACTION_TIMEOUT_PING: m=new ActionTimeoutPingMessage(); break;
			case Message.POT: m=new PotMessage(); break;

			case Message.BLIND_CHANGE: m=new BlindChangeMessage(); break;
			
			// Codes with no case here, such as TABLE_SEARCH, PING replies or IDLE, give a plain
			// Message whose deserialize reads nothing more.
			default: 
				m=new Message();
		}

		// The raw byte is stored so the flags survive; the table id is read before deserialize
		// because it comes before the body on the wire.
		m.type=type;
		if (m.isTableMessage()) {
			m.tableId = dis.readInt();
		}
		m.deserialize(dis);
		return m;
	}
	
	public static SerializedMessage serializeMessage(Message m) throws MessageSerializationException {
		try {
			app.wire.ByteArrayBuffer baos=new app.wire.ByteArrayBuffer();
			ADataOutputStream dos=new ADataOutputStream(baos);
			
			// writeByte keeps the low eight bits, which are the type and both flags.
			dos.writeByte(m.type);
			if (m.isTableMessage()) {
				dos.writeInt(m.tableId);
			}
			m.serialize(dos);
			// The SerializedMessage gets the buffer together with the number of bytes written.
			return new SerializedMessage(baos.getBuffer(), baos.size());
		} catch (IOException e) {
			// Any IOException from the stream or from serialize is turned into this checked
			// exception.
			throw new MessageSerializationException(e);
		}
	}

	@Override
	public String toString() {
		// Messages from read's default case print as "Message".
		return this.getClass().getSimpleName();
	}
	
	/**
	 * null and short strings come back unchanged; "abcdefgh" with len 5 gives "abcde".
	 */
	protected static String truncateString(String username, int len) {
		if (username != null && username.length() > len) {
			username = username.substring(0, len);
		}
		return username;
	}
	
}
