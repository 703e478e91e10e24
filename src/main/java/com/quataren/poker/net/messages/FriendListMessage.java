/*
 * Carries a user's friend list, passing 18 to the Message constructor. Each Friend holds an id, a
 * name, a relation kind and a presence coded in tableId. The add methods fill the list on the
 * sending side. serialize packs kind and presence into one byte per friend and appends table data
 * only for friends at a table, and deserialize rebuilds Friend objects from that byte.
 */
package com.quataren.poker.net.messages;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;
import java.util.ArrayList;

public final class FriendListMessage extends Message {
	private ArrayList<Friend> friends;

	public FriendListMessage() {}
	
	public FriendListMessage(int friendCount) {
		super(18);
		// friendCount only sizes the list initially; more friends can still be added.
		friends = new ArrayList<Friend>(friendCount);
	}
	
	public void addRequestFromMe(int userId, String username) {
		friends.add(new Friend(userId, username, Friend.REQUEST_FROM_ME, false));
	}
	public void addRequestFromOther(int userId, String username) {
		friends.add(new Friend(userId, username, Friend.REQUEST_FROM_OTHER, false));
	}
	/**
     * @param tableId
     *            has to be greater than zero.
     */
	public void addAcceptedAndOnline(int userId, String username, int tableId, String tableName) {
		// A table id of 0 or less would read as online without a table or as offline, so it is
		// refused here.
		if (tableId <= 0)
			throw new IllegalArgumentException();
		friends.add(new Friend(userId, username, Friend.ACCEPTED, tableId, tableName));
	}
	public void addAcceptedAndOnline(int userId, String username) {
		friends.add(new Friend(userId, username, Friend.ACCEPTED, 0, null));
	}
	public void addAcceptedAndOffline(int userId, String username) {
		friends.add(new Friend(userId, username, Friend.ACCEPTED, false));
	}
	
	public ArrayList<Friend> getFriends() {
		return friends;
	}

	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeShort(friends.size());
		for (Friend f : friends) {
			dos.writeInt(f.userId);
			dos.writeUTF(f.username);
			// Kind sits in the low six bits, online in 0x80 and at-table in 0x40. Example: an
			// accepted friend at table 7 gives 0xC0, followed by the table id and name; an offline
			// request from the other gives 0x02.
			int b = f.type & 0x3f;
			if (f.isOnline())
                b |= 0x80;
			if (f.isAtTable())
                b |= 0x40;
			dos.writeByte(b);
			if (f.isAtTable()) {
                dos.writeInt(f.tableId);
                dos.writeUTF(f.tableName);
            }
		}
	}

	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		// readShort is signed, so a negative count is refused rather than used to size the list.
		int count = dis.readShort();
		if (count < 0)
			throw new IOException("Illegal friend count: " + count);
		friends = new ArrayList<Friend>(count);
		for (int i = 0; i < count; i++) {
			int uid = dis.readInt();
			String uname = dis.readUTF();
			int b = dis.read();
			byte type = (byte) (b & 0x3f);
			boolean online = (b & 0x80) != 0, atTable = (b & 0x40) != 0;
			Friend f;
            // Java evaluates arguments left to right, so readInt then readUTF match the write
            // order; the online bit is not consulted because a table id of 1 or more already means
            // online.
            if (atTable)
                f = new Friend(uid, uname, type, dis.readInt(), dis.readUTF());
			else
                f = new Friend(uid, uname, type, online);
			friends.add(f);
		}
	}
	
	public final static class Friend {
		static final byte ACCEPTED = 0;
		static final byte REQUEST_FROM_ME = 1;
		static final byte REQUEST_FROM_OTHER = 2;

		public final int userId;
		public final String username;
		public final int type;
		/** -1 means offline, 0 online and not at table, otherwise the ID of the table */
		public final int tableId;
		public final String tableName;

		Friend(int userId, String username, byte type, boolean online) {
			this(userId, username, type, online ? 0 : -1, null);
		}
		
		Friend(int userId, String username, byte type, int tableId, String tableName) {
			this.userId = userId;
			this.username = username;
			this.type = type;
			this.tableId = tableId;
			this.tableName = tableName;
		}
		
		public boolean isAccepted() {
			return type == ACCEPTED;
		}

		public boolean isRequestFromMe() {
			return type == REQUEST_FROM_ME;
		}

		public boolean isRequestFromOther() {
			return type == REQUEST_FROM_OTHER;
		}

		public boolean isOnline() {
			return tableId >= 0;
		}

		public boolean isAtTable() {
			return tableId >= 1;
		}
	}
}
