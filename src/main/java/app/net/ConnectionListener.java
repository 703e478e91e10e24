/*
 * Callbacks a connection reports to a screen: state codes, messages, service binding, login,
 * forced reconnect, connect.
 */
package app.net;

import com.quataren.poker.service.PokerService;

import app.wire.Message2;

public interface ConnectionListener {
	public void onStateChanged(int state);

	public void onMessage(Message2 message);

	public void onServiceBound(PokerService pokerService);

	public void onLoggedIn();

	public void onForceReconnect();

	public void onConnected();
}
