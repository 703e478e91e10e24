package com.quataren.poker.service;

import com.quataren.poker.net.Message;

/**
 * Callbacks a PokerService client receives: connection progress via onConnectionState with
 * CONNECTED through CONNECTION_LOST, login, incoming messages, forced reconnects and service
 * start-up.
 */
public interface PokerServiceListener {
    public static final int CONNECTED = 0, CONNECTING = 1, CONNECT_FAILED = 2,
            CONNECTION_LOST = 3;

    public void onConnected();

    public void onLoggedIn();

    public void onConnectionState(int what);

    public void onMessage(Message msg);

    public void onForceReconnect();

    public void onServiceInit(PokerService pokerService);
}
