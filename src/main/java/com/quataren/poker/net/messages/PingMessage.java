/*
 * Payload-free message passing 5 to the Message constructor; no login required.
 */
package com.quataren.poker.net.messages;

import com.quataren.poker.net.Message;

public final class PingMessage extends Message {
	public PingMessage() {
		super(5);
	}

	@Override
	public boolean isLoginRequired() {
		return false;
	}
}
