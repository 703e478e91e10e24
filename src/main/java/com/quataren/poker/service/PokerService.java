/*
 * Keeps one TCP connection to the game server for bound clients. connectionState runs 0 (offline),
 * 1 (connecting), 2 (connected) and 3 (disconnect requested while connecting). connect() sets
 * state 1 and starts a ConnectTask that runs openSocket in the background, which connects, starts
 * the SocketSender thread, sends the hello and builds a MessageReceiver; finishConnect then calls
 * onConnected or onConnectFailed. Received messages come back through ServiceHandler, are filtered
 * by attemptCount and reach handleMessage2, which tracks loginState and forwards them to the
 * single listener in ListenerForwarder. Every send* method goes through sendMessage, which drops
 * anything unless state is 2.
 */
package com.quataren.poker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quataren.poker.model.ConnectionSettings;
import com.quataren.poker.model.Login;
import com.quataren.poker.model.rpc.shop.ShopProduct;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import push.PushTokenManager;

import app.client.state.LoginStore;
import app.client.state.RetryLimiter;
import app.net.ConnectionListener;
import app.net.SocketSender;
import app.support.AnonymousTokenProvider;
import app.support.BuildFlags;
import app.support.CancellableTask;
import app.support.MathUtils;
import app.wire.Message2;
import app.wire.WireException;

import packet.ArrayMessage;
import packet.ConfigMessage;
import packet.EmptyMessage;
import packet.EntryListMessage;
import packet.ExtendedRecord;
import packet.HeartbeatMessage;
import packet.LabeledMessage;
import packet.ListMessage;
import packet.LoginMessage;
import packet.MarkerMessage;
import packet.PairMessage;
import packet.PingMessage;
import packet.PlayerStatusRequest;
import packet.StatsMessage;
import packet.StatusMessage;
import packet.TableListRequest;
import packet.TextBlock;
import packet.StringListMessage;
import packet.SubtypeMessage;

import protocol.messages.DescriptorPacket;
import protocol.messages.IntValueMessage;
import protocol.messages.LongWithOptionalMessage;
import protocol.messages.MaskedTextMessage;
import protocol.messages.OptionalFieldsMessage;
import protocol.messages.OptionalTimedMessage;

import requests.ShopRequest;
import app.protocol.PageRequest;
import app.protocol.PayTable;
import requests.TableSeatRequest;

import app.records.ValueRecord;

import session.LogoutRequest;

public final class PokerService extends Service {
	static final String DEBUG_HOST_A = (BuildFlags.isEmulator() ? "10.0.2.2" : "10.0.2.8");
	static final String DEBUG_HOST_B = (BuildFlags.isEmulator() ? "10.0.2.2" : "192.168.1.192");
	static final String DEBUG_HOST_C = (BuildFlags.isEmulator() ? "10.0.2.2" : "192.168.40.211");
	static final String DEBUG_HOST_D = (BuildFlags.isEmulator() ? "10.0.2.2" : "192.168.1.3");
	static final String RELEASE_HOST = (BuildFlags.isEmulator() ? "10.0.2.2" : "203.0.113.89");

	/**
	 * runConnect returns the IOException instead of throwing it, so that finishConnect can choose
	 * between success and failure with a null check.
	 */
	final class ConnectTask extends CancellableTask {
		@Override
		protected Object doInBackground(Object[] arrayOfParams) {
			return runConnect((Void[]) arrayOfParams);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishConnect((IOException) result);
		}

		protected IOException runConnect(Void... avoid) {
			try {
				PokerService.this.openSocket();
				return null;
			} catch (IOException e) {
				return e;
			} finally {
				// This runs whether openSocket succeeded or failed, so a socket that opened after
				// disconnect() cleared the task is not left open.
				if (PokerService.this.connectTask == null) {
					// disconnect() dropped this attempt while it was running
					PokerService.this.closeSocket();
				}
			}
		}

		protected void finishConnect(IOException e) {
			// The task is cleared before dispatch, so that a disconnect() during onConnected or
			// onConnectFailed sees no running attempt.
			connectTask = null;
			if (e == null) {
				onConnected();
			} else {
				onConnectFailed();
			}
		}
	}

	/**
	 * A one-shot handler posted 60 s after pending messages are flushed. If no listener is set by
	 * then, it disconnects gracefully and stops the service. It drops its service reference after
	 * the first message, so later messages do nothing.
	 */
	static final class IdleStopHandler extends Handler {
		private PokerService service;

		public IdleStopHandler(PokerService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			PokerService service = this.service;
			if (service == null) {
				return;
			}

			if (ListenerForwarder.getListener(service.listenerHolder) == null) {
				service.disconnect(true);
				service.stopSelf();
			}

			this.service = null;
		}
	}

	/**
	 * onDestroy detaches the service, so a client that still holds the binder gets null from
	 * getService.
	 */
	public static final class LocalBinder extends Binder {
		private PokerService service;

		public LocalBinder(PokerService service) {
			this.service = service;
		}

		private void detach() {
			service = null;
		}

		public PokerService getService() {
			return service;
		}

		static void detachService(LocalBinder binder) {
			binder.detach();
		}
	}

	/**
	 * Holds at most one listener and drops every callback while none is set.
	 */
	static final class ListenerForwarder implements ConnectionListener {
		private ConnectionListener listener;

		@Override
		public void onConnected() {
			if (listener != null) {
				listener.onConnected();
			}
		}

		@Override
		public void onLoggedIn() {
			if (listener != null) {
				listener.onLoggedIn();
			}
		}

		@Override
		public void onMessage(Message2 msg) {
			if (listener != null) {
				listener.onMessage(msg);
			}
		}

		@Override
		public void onForceReconnect() {
			if (listener != null) {
				listener.onForceReconnect();
			}
		}

		@Override
		public void onServiceBound(PokerService service) {
			if (listener != null) {
				listener.onServiceBound(service);
			}
		}

		@Override
		public void onStateChanged(int state) {
			if (listener != null) {
				listener.onStateChanged(state);
			}
		}

		public boolean setListener(ConnectionListener listener) {
			boolean sameListener = this.listener == listener;
			this.listener = listener;

			// Returns true when the listener changed, including a change to null. connect uses
			// this to call onServiceBound only for a new listener.
			return !sameListener;
		}

		static ConnectionListener getListener(ListenerForwarder listenerForwarder) {
			return listenerForwarder.listener;
		}
	}

	static final class ServiceHandler extends Handler {
		/**
		 * A weak reference, so that messages still queued on the main looper do not keep a
		 * destroyed service reachable.
		 */
		private WeakReference serviceRef;

		public ServiceHandler(PokerService service) {
			serviceRef = new WeakReference(service);
		}

		@Override
		public void handleMessage(Message msg) {
			PokerService service = (PokerService) serviceRef.get();
			// arg1 carries the attemptCount value the receiver was built with, so results from an
			// earlier connection attempt are ignored.
			if (service == null || msg.arg1 != service.attemptCount) {
				return; // old session or service is gone
			}

			switch (msg.what) {
				// Case 0 is an error posted as Object[]{IOException, Boolean timeout}; case 1 is a
				// received Message2.
				case 0:
					Object[] failData = (Object[]) msg.obj;
					service.onConnectionError((IOException) failData[0], (Boolean) failData[1]);
					break;
				case 1:
					service.handleMessage2((Message2) msg.obj);
					break;
			}
		}
	}

	/**
	 * Set by each constructor call to the newest instance; getInstance returns null once that
	 * instance has been collected.
	 */
	private static WeakReference instanceRef;

	/**
	 * Incremented on every new attempt in connect, given to MessageReceiver as its session id, and
	 * compared by isOldSession and ServiceHandler.
	 */
	private int attemptCount;
	private long lastConnectAttempt;
	private long lastConnectedTime;
	/**
	 * In tenths of a second and kept between 30 and 100 by updateNetworkSettings; for example, 40
	 * means 4 s in getConnectionSettings and 4000 ms in openSocket.
	 */
	private byte pingInterval;

	private boolean anonymousLogin;
	/**
	 * 0 offline, 1 connecting, 2 connected, 3 disconnect requested while a connect task was
	 * running.
	 */
	private byte connectionState;
	private volatile ConnectTask connectTask;
	private int connectTimeout;
	private boolean heartbeatReceived;
	private List<Message2> pendingMessages;
	/**
	 * In seconds, clamped to 8..30 and stored in preferences under "recvTimeout"; multiplied by
	 * 1000 for the socket read timeout.
	 */
	private byte recvTimeout;
	private InetAddress serverAddress;
	private Socket socket;
	private ServiceHandler messageHandler;
	private Context appContext;
	private int backoffLevel;
	/**
	 * 0 not logged in, 1 login sent, 2 logged in. canLogin requires 0, so a login is not resent
	 * while one is pending.
	 */
	private byte loginState;
	/**
	 * Set by sendAccessRequest and passed to LoginStore.saveLogin; it is separate from
	 * attemptCount, which identifies connection attempts.
	 */
	private int sessionId;
	private int userId;
	private String username;
	private byte networkCode;
	/**
	 * Set only after a successful connect. updateNetworkSettings compares it with the new code and
	 * resets connectTimeout to 25000 when the network changed.
	 */
	private byte lastNetworkCode;
	private MessageReceiver socketReader;
	private SocketSender socketWriter;
	/**
	 * Set by a type 1 status message and cleared by any message other than type 11. Together with
	 * heartbeatReceived, it keeps onConnectionError from reporting state 3.
	 */
	private boolean awaitingReply;
	/**
	 * Time of the last send. handleMessage2 sends an EmptyMessage once 20000 ms have passed since
	 * it.
	 */
	private long lastMessageTime;
	private final LocalBinder binder = new LocalBinder(this);
	private final ListenerForwarder listenerHolder = new ListenerForwarder();

	public PokerService() {
		this.recvTimeout = 15;
		this.connectTimeout = 25000;
		this.pendingMessages = new ArrayList<Message2>();
		instanceRef = new WeakReference(this);
	}

	private static byte getNetworkCode(NetworkInfo info) {
		if (info == null) {
			return 0;
		}

		// The type is shifted left by 4 and OR-ed with the subtype. For example, type 1 with
		// subtype 0 gives 16, and type 0 with subtype 13 gives 13. A null info gives 0.
		return (byte) ((info.getType() << 4) | (info.getSubtype() & 255));
	}

	private void handleIntent(Intent intent) {
	}

	private void saveRecvTimeout() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("recvTimeout", this.recvTimeout);
		// commit writes synchronously, so the value is stored before applySettings returns.
		edit.commit();
	}

	public void sendBoolRequest(boolean random) {
		sendMessage(new PingMessage(random));
	}

	public void reconnectWith(ConnectionListener listener) {
		// Without the goodbye message, a connected socket is closed at once. The old listener is
		// told about the forced reconnect before addListener replaces it and starts a new
		// connection.
		disconnect(false);
		listenerHolder.onForceReconnect();
		addListener(listener);
	}

	private void flushPendingMessages() {
		if (!pendingMessages.isEmpty()) {
			while (!pendingMessages.isEmpty()) {
				// Sent in queue order. sendMessage drops each one if the connection fell to
				// another state meanwhile.
				sendMessage(pendingMessages.remove(0));
			}
			(new IdleStopHandler(this)).sendEmptyMessageDelayed(0, 60000);
		}
	}

	/**
	 * Given the network status, updates ping interval and connect timeout
	 */
	private void updateNetworkSettings() {
		NetworkInfo info = getActiveNetworkInfo();
		// Type 1 is ConnectivityManager.TYPE_WIFI, so the default is 50 on Wi-Fi and 40 otherwise.
		// For example, an unset interval on mobile becomes 40 and stays 40 after clamping.
		int defaultInterval = info != null && info.getType() == 1 ? 50 : 40;

		// Unset or above the default, use the default
		if (pingInterval <= 0 || pingInterval > defaultInterval) {
			pingInterval = (byte) defaultInterval;
		}

		// max = 10s, min = 3s
		pingInterval = MathUtils.clamp(pingInterval, (byte) 30, (byte) 100);

		// If connection changed, reset timeout
		byte newNetworkCode = getNetworkCode(info);
		if (newNetworkCode != lastNetworkCode) {
			connectTimeout = 25000;
		}

		// Only networkCode is updated here; openSocket copies it to lastNetworkCode after the
		// connect succeeds.
		networkCode = newNetworkCode;
	}

	private void setRecvTimeout(byte timeout) {
		// For example, 5 becomes 8 and 45 becomes 30. Callers cast to byte first, so an int of 200
		// arrives as -56 and becomes 8.
		recvTimeout = MathUtils.clamp(timeout, (byte) 8, (byte) 30);
	}

	public void applySettings(ConnectionSettings settings) {
		setRecvTimeout((byte) settings.getTimeout());
		saveRecvTimeout();
	}

	private void loadRecvTimeout() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);
		// The current value, 15 after construction, is the default when nothing is stored.
		int recvTimeout = prefs.getInt("recvTimeout", this.recvTimeout);
		setRecvTimeout((byte) recvTimeout);
	}

	/**
	 * Sends user and password to the server
	 */
	private void sendLogin() {
		if (!canLogin()) {
			return; // should not login in this state
		}

		// loginState is set to 1 before sending, so canLogin blocks a second login until a status
		// or login response resets it.
		byte lastLoginState = loginState;
		loginState = 1;
		LoginStore store = LoginStore.getInstance();

		Login login = store.getLogin(appContext);

		String pushToken = getPushToken();
		if (anonymousLogin) {
			// Anonymous login, no user and password
			String deviceId = AnonymousTokenProvider.getDeviceId();

			sendMessage(new LabeledMessage(null, null, new TextBlock(deviceId), pushToken));
			// The anonymous flag is consumed by one login, so the next login uses stored
			// credentials.
			anonymousLogin = false;
		} else if (login != null) {
			// User credentials exist, login with those
			username = login.username;
			sendMessage(new LabeledMessage(username, login.password, new TextBlock(
					login.facebookToken), pushToken));
		} else {
			// No login data present, restore login state
			loginState = lastLoginState;
		}
	}

	/**
	 * Called from openSocket on the connect task while connectionState is still 1. It uses
	 * socketWriter directly because sendMessage would drop it, and its IOException fails the whole
	 * connect.
	 */
	private void sendHello() throws IOException {
		String manufuracturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		if (BuildFlags.isEmulator()) {
			manufuracturer = "emulator";
			model = "emulator";
		}

		socketWriter.send(new ConfigMessage((byte) 44, networkCode, pingInterval, manufuracturer, model,
				Build.VERSION.SDK_INT, getPushToken()));
	}

	private boolean isNetworkAvailable() {
		NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isAvailable()
				&& activeNetworkInfo.isConnected();
	}

	public static PokerService getInstance() {
		return instanceRef != null ? (PokerService) instanceRef.get() : null;
	}

	private NetworkInfo getActiveNetworkInfo() {
		// Returns null before onCreate has set appContext and when access to network state is
		// denied; callers treat null as offline.
		if (appContext != null) {
			try {
				ConnectivityManager mgr = (ConnectivityManager) appContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = mgr.getActiveNetworkInfo();
				if (info != null) {
					return info;
				}
			} catch (SecurityException e) {
				// no access to the network state, treated as offline
			}
		}
		return null;
	}

	public void sendFriendInvite(int userId, String userName) {
		sendMessage(new ExtendedRecord((byte) 3, userId, userName));
	}

	private void sendRewardMessage(IntValueMessage reward) {
		sendMessage(reward);
	}

	public void sendFriendRequest(String query, String message) {
		// When not connected and logged in, connect(null, true) starts a connection without
		// touching the listener, and handleLoginResponse sends the queued message after login.
		// While a connect is already running, the message is only queued.
		PairMessage msg = new PairMessage(query, message);
		if (isConnected() && isLoggedIn()) {
			sendMessage(msg);
		} else {
			// Connect in the background and send the message
			// once we are logged in
			connect(null, true);
			pendingMessages.add(msg);
		}
	}

	/**
	 * Retrieves the player uid, may be 0 if not logged in
	 * @return
	 */
	public int getUserId() {
		return userId;
	}

	private void handleServerNotice(StringListMessage notice) {
		notice.getStrings();
	}

	public void sendTableInvites(List items, int tableId, boolean useRetryLimiter) {
		if (items == null || items.isEmpty()) {
			return;
		}

		int[] ids = new int[items.size()];

		RetryLimiter limiter = useRetryLimiter ? RetryLimiter.getInstance() : null;

		int index = 0;
		// Items must be EntryListMessage.Entry, or the cast throws ClassCastException. Every id is
		// sent in list order whatever tryAcquire returns.
		for (EntryListMessage.Entry item : (List<EntryListMessage.Entry>) items) {
			ids[index++] = item.id;
			if (limiter != null) {
				limiter.tryAcquire(item.id);
			}
		}

		sendMessage(new ArrayMessage(ids, tableId));
	}

	public String getUsername() {
		return username;
	}

	public void sendLeave(int tableId) {
		sendMessage(new OptionalFieldsMessage(tableId));
	}

	public void sendBet(int tableId, int amount) {
		sendMessage(new OptionalTimedMessage(tableId, amount));
	}

	public void sendBetWithTime(int tableId, int amount, long time) {
		sendMessage(new OptionalTimedMessage(tableId, amount, time));
	}

	public boolean isConnected() {
		return connectionState == 2;
	}

	public boolean isLoggedIn() {
		return loginState == 2;
	}

	public void setAnonymousLogin(boolean anonymousLogin) {
		this.anonymousLogin = anonymousLogin;
	}

	public ConnectionSettings getConnectionSettings() {
		// The ping interval is given in seconds, for example 40 becomes 4; the bounds 8..30 and
		// 3..10 match the clamps used for the two values.
		return new ConnectionSettings(recvTimeout, 8, 30, pingInterval / 10, 3, 10);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		// The handler is created in onCreate, so reader results are handled on the thread that
		// runs onCreate. appContext must be set before loadRecvTimeout reads preferences.
		messageHandler = new ServiceHandler(this);
		appContext = getApplicationContext();
		loadRecvTimeout();
	}

	@Override
	public void onDestroy() {
		if (socketReader != null) {
			// The reader is stopped before closeSocket, so the read failure caused by closing is
			// not reported.
			socketReader.stop();
			socketReader = null;
		}

		closeSocket();

		LocalBinder.detachService(binder);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Disconnects when the last client unbinds, sending the goodbye message if still
		// connected.
		disconnect(true);

		return true; // we want further onRebind
	}

	public void sendFriendAccept(int userId, String userName) {
		sendMessage(new ExtendedRecord((byte) 4, userId, userName));
	}

	public void sendFriendRemove(int userId, String userName) {
		sendMessage(new ExtendedRecord((byte) 5, userId, userName));
	}

	public void sendFriendDecline(int userId, String userName) {
		sendMessage(new ExtendedRecord((byte) 6, userId, userName));
	}

	public void sendChips15() {
		sendMessage(SubtypeMessage.create(15));
	}

	public void sendChips30() {
		sendMessage(SubtypeMessage.create(30));
	}

	public void sendFriendListRequest() {
		sendMessage(new Message2(19));
	}

	public void sendBlackjackAck(long round) {
		sendMessage(ShopRequest.forId(round));
	}

	public void sendStatsRequest() {
		sendMessage(new LogoutRequest());
	}

	public void sendOwnedItemsRequest() {
		sendMessage(new ListMessage());
	}

	public void sendOwnProfileRequest() {
		sendMessage(new TableListRequest());
	}

	public void sendOwnProfileRequest(boolean includeEmail) {
		sendMessage(new TableListRequest(includeEmail));
	}

	public void sendMttUnsignup(long tableId) {
		Log.d("mtt", "unsigning up to mtt " + tableId);
		sendMessage(ValueRecord.ofType5(tableId));
	}

	public void sendMttInfo(long tableId) {
		sendMessage(ValueRecord.ofType3(tableId));
	}

	public void sendMttSignup(long tableId) {
		Log.d("mtt", "signing up to mtt " + tableId);
		sendMessage(ValueRecord.ofType0(tableId));
	}

	public void sendMttList() {
		sendMessage(ValueRecord.ofZero());
	}

	public void sendChatMessage(int tableId, String text) {
		sendMessage(new MaskedTextMessage(tableId, text));
	}

	public void sendPageRequest() {
		sendMessage(new PageRequest(2));
	}

	public void sendRangeRequest(long tableId, long maxBet) {
		// Both longs are narrowed to int, so values beyond the int range wrap.
		sendMessage(MarkerMessage.range((int) tableId, (int) maxBet));
	}

	public void sendRequest0() {
		sendMessage(new Message2(0));
	}

	public void sendRequest21() {
		sendMessage(new Message2(21));
	}

	public void sendRequest28() {
		sendMessage(SubtypeMessage.create(28));
	}

	public void sendRequest2() {
		sendMessage(new MarkerMessage(2));
	}

	public void sendRequest3() {
		sendMessage(new MarkerMessage(3));
	}

	public void sendProfileRequest(int userId) {
		sendMessage(new TableListRequest(userId));
	}

	/**
	 * Sends a player status request to the server.
	 * @param state
	 * @param activityCode also kept as the session id
	 */
	public void sendAccessRequest(int state, int activityCode) {
		// Update the current session id
		sessionId = activityCode;
		// The activity code is also stored as sessionId, which handleTableInvite passes to
		// LoginStore.saveLogin.
		sendMessage(new PlayerStatusRequest(true, state, activityCode, ""));
	}

	public void sendPlayerUpdate(boolean flag, String first, String second, String third, int firstValue,
			int secondValue, int thirdValue, int fourthValue, String ignored, TextBlock block, int extraValue,
			boolean extraFlag, String note) {
		// the ignored text is always sent empty
		sendMessage(new PlayerStatusRequest(flag, first, second, third, firstValue, secondValue, thirdValue,
				fourthValue, "", block, extraValue, extraFlag, note == null ? "" : note));
	}

	public void sendRoomJoin(int a, int b, int c, long d) {
		sendMessage(new HeartbeatMessage(a, b, c, d));
	}

	public void sendRoomJoinWithSeat(int a, int b, int c, long d, int e, int f) {
		sendMessage(new HeartbeatMessage(a, b, c, d, e, f));
	}

	public void sendShopPurchase(ShopProduct product) {
		if (product == null) {
			return;
		}

		// A null product sends nothing; otherwise the product fields fill a room-join message.
		sendRoomJoin(product.id, product.getPriceChips(), product.priceGold, product.updated);
	}

	public void sendShopPurchaseWithSeat(ShopProduct product, int seat, int buyin) {
		if (product == null) {
			return;
		}

		sendRoomJoinWithSeat(product.id, product.getPriceChips(), product.priceGold,
				product.updated, seat, buyin);
	}

	public void sendBuyIn(int tableId, long amount, int seat) {
		sendMessage(new LongWithOptionalMessage(tableId, amount, (byte) seat));
	}

	public void sendPaymentHistoryRequest() {
		sendMessage(new Message2(24));
	}

	public void sendInventoryRequest() {
		sendMessage(SubtypeMessage.create(27));
	}

	public void sendSyncRequest() {
		sendMessage(new PayTable());
	}

	public void sendSitDown(int tableId, byte seat) {
		sendMessage(new DescriptorPacket(tableId, seat));
	}

	public void sendBlackjackRefresh() {
		sendMessage(ShopRequest.refresh());
	}

	public void sendBlackjackDeal(long time, long bet) {
		sendMessage(ShopRequest.forRange(time, bet));
	}

	public void sendJoinTable(int tableId) {
		sendMessage(new Message2(30, tableId));
	}

	public void sendTableSeat(int gameId, byte buyin, boolean useAnim) {
		sendMessage(new TableSeatRequest(gameId, buyin, useAnim));
	}

	public void sendBlackjackAction(long round, byte action) {
		sendMessage(ShopRequest.forIdWithFlag(round, action));
	}

	void handleMessage2(Message2 message) {
		// Runs for every message that passes ServiceHandler's attempt check. Type 11 is recorded
		// as a heartbeat and is not forwarded. Type 5 is answered with an EmptyMessage and not
		// forwarded. That reply updates lastMessageTime, so the keep-alive check below does not
		// send a second one.
		updateBackoff();

		if (message.getType() != 11) {
			awaitingReply = false;
		}

		switch (message.getType()) {
			case 5:
				sendMessage(new EmptyMessage());
				break;
			case 1:
				awaitingReply = true;
				handleStatusMessage((StatusMessage) message);
				listenerHolder.onMessage(message);
				break;
			case 29:
				// May carry credentials to log in with
				handleRedirect((SubtypeMessage) message);
				listenerHolder.onMessage(message);
				break;
			case 27:
				handleServerNotice((StringListMessage) message);
				listenerHolder.onMessage(message);
				break;
			case 13:
				// Login accepted, save id and name
				handleLoginResponse((StatsMessage) message);
				listenerHolder.onMessage(message);
				break;
			case 11:
				heartbeatReceived = true;
				break;
			case 47:
				sendRewardMessage((IntValueMessage) message);
				listenerHolder.onMessage(message);
				break;
			default:
				listenerHolder.onMessage(message);
		}

		// Keep-alive when nothing was sent for 20 seconds
		if (SystemClock.elapsedRealtime() - lastMessageTime >= 20000L) {
			sendMessage(new EmptyMessage());
		}
	}

	private void handleLoginResponse(StatsMessage stats) {
		// loginState becomes 2 before onLoggedIn, so a listener that checks isLoggedIn sees true.
		// It also comes before the flush, which then sends the queued messages.
		loginState = 2;
		userId = stats.getId();
		username = stats.getName();

		LoginStore s = LoginStore.getInstance();
		s.saveAliasAndId(appContext, username, userId);

		listenerHolder.onLoggedIn();

		// Flush any pending messages
		flushPendingMessages();
	}

	private void handleStatusMessage(StatusMessage msg) {
		switch (msg.getLevel()) {
			case 1:
			case 9:
				// Levels 1 and 9 only reset the state. Level 4 must reset it first, because
				// canLogin requires 0 before sendLogin sends anything.
				loginState = 0;
				break;
			case 4:
				// Login
				loginState = 0;
				sendLogin();
				break;
		}
	}

	private void handleRedirect(SubtypeMessage redirect) {
		if (redirect.getSubtype() != 1) {
			return;
		}

		// Subtype 1 messages must be LoginMessage instances, or the cast fails.
		handleTableInvite((LoginMessage) redirect);
	}

	private void handleTableInvite(LoginMessage invite) {
		// Only apply invite if not currently logged in
		if (!isLoggedIn() &&
				LoginStore.getInstance().saveLogin(this, invite.getFirst(), invite.getSecond(),
						sessionId, true)) {
			sendLogin();
		}
	}

	/**
	 * Checks if current state allows for another login packet to be sent
	 * @return true if login can be sent
	 */
	private boolean canLogin() {
		// socketReader is non-null only after openSocket has built it, so the login in onConnected
		// can pass.
		return this.connectionState == 2
				&& loginState == 0
				&& socketReader != null
				&& (LoginStore.getInstance().hasLogin(appContext) || this.anonymousLogin);
	}

	private String getPushToken() {
		String token;
		try {
			token = PushTokenManager.getInstance().getToken();

			// Falls back when the main token is null or empty, and never returns null: a missing
			// token or any Throwable yields "".
			if (token == null || "".equals(token)) {
				token = PushTokenManager.getInstance().getFallbackToken();
			}

			if (token == null) {
				token = "";
			}

			// If token is still empty, report error
			if ("".equals(token)) {
				Log.e("net", "pushtoken is empty=" + token);
			}

			return token;
		} catch (Throwable e) {
			Log.e("net", "pushToken error", e);
		}
		return "";
	}

	private void sendMessage(Message2 msg) {
		// Messages are dropped unless connectionState is 2, and send failures are swallowed.
		// lastMessageTime is updated even when the send fails.
		if (connectionState == 2) {
			try {
				lastMessageTime = SystemClock.elapsedRealtime();
				socketWriter.send(msg);
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Raises the back-off level once the period it allows since the last
	 * connect attempt has passed.
	 */
	private void updateBackoff() {
		// openSocket resets the level to 1. For example, at level 1 nothing happens until 120000
		// ms after the last attempt; then the level becomes 2 and the next step needs 240000 ms.
		long elapsed = SystemClock.elapsedRealtime() - lastConnectAttempt;
		if (elapsed < 120000 * backoffLevel) {
			return;
		}

		backoffLevel++;
		pingInterval = (byte) this.pingInterval;

		if ((int) this.pingInterval > 100) {
			this.pingInterval = 100; // max = 10s
		}
	}

	private void closeSocket() {
		// The state is set to 0 first. Output, input and the socket are each closed in their own
		// try, so a failure in one step still lets the next run. Stopping the reader also clears
		// pending handler messages.
		connectionState = 0;

		if (socketReader != null) {
			socketReader.stop();
		}

		if (socketWriter != null) {
			socketWriter.stop();
		}

		if (socket != null) {
			try {
				socket.shutdownOutput();
			} catch (java.io.IOException ex) {
			}

			try {
				socket.shutdownInput();
			} catch (java.io.IOException ex) {
			}

			try {
				socket.close();
			} catch (java.io.IOException ex) {
			}
		}
	}

	boolean isOldSession(int sess) {
		return sess != attemptCount;
	}

	private void onConnected() {
		// State 2 is set before sendLogin, so canLogin and sendMessage accept the login. The
		// reader thread starts only after listeners hear state 0 and onConnected.
		connectionState = 2;
		loginState = 0;
		sendLogin();

		Thread thread = new Thread(socketReader);
		listenerHolder.onStateChanged(0);
		listenerHolder.onConnected();
		thread.start();
	}

	private void disconnect(boolean gracefully) {
		if (gracefully) {
			// Tell the server before disconnecting
			sendMessage(new Message2(11));
		}

		switch (connectionState) {
			case 0:
				// Already offline
				break;
			case 1:
				// State 3 marks a disconnect during connect. A successful cancel returns straight
				// to 0. Clearing connectTask makes runConnect close a socket that still opens, and
				// onConnectFailed closes quietly in state 3.
				connectionState = 3;
				if (connectTask != null) {
					if (connectTask.cancel(true)) {
						connectionState = 0;
					}

					connectTask = null;
				}
				break;
			case 3: break;
			default:
				// Only state 2 reaches this branch, since 0, 1 and 3 are handled above.
				closeSocket();
				break;
		}
	}

	private void openSocket() throws IOException {
		// Runs on the connect task. Any IOException, including the one thrown when there is no
		// network, becomes a failed connect in finishConnect.
		waitForReconnectDelay();
		lastConnectAttempt = SystemClock.elapsedRealtime();

		// If we dont even have network, bail out
		if (!isNetworkAvailable()) {
			throw new IOException("No internet connection present");
		}

		updateNetworkSettings();

		// Lazy lookup; the address is set in the default preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);
		if (serverAddress == null) {
			// Resolved once and cached, so later changes to "server_host" take effect only in a
			// new service instance.
			serverAddress = InetAddress.getByName(prefs.getString("server_host", "poker.example"));
		}

		socket = new Socket();

		// set the IP traffic class
		socket.setTrafficClass(4);

		// disable Nagle's algorithm, send small packets right away
		socket.setTcpNoDelay(true);
		socket.setKeepAlive(true);

		//
		// Connect, but no more than timeout milliseconds
		//

		socket.connect(new InetSocketAddress(serverAddress, prefs.getInt("server_port", 6567)), connectTimeout);

		// Save last connect time, the next timeout is twice the time this connect took,
		// kept between 3.5s and 25s
		lastConnectedTime = SystemClock.elapsedRealtime();
		connectTimeout = (int) (lastConnectedTime - lastConnectAttempt);
		// For example, a 1000 ms connect gives 2000, raised to 3500; 5000 gives 10000; 20000 gives
		// 40000, cut to 25000.
		connectTimeout = Math.min(Math.max(connectTimeout * 2, 3500), 25000);

		lastNetworkCode = networkCode;

		//
		// Start socket writer
		//

		socketWriter = new SocketSender(socket);

		new Thread(socketWriter).start();

		lastMessageTime = SystemClock.elapsedRealtime();

		//
		// Send hello message
		//

		sendHello();

		// Reset back-off
		backoffLevel = 1;

		// ping interval in milliseconds
		int bufferSize = pingInterval * 100;

		// Re-clamps recvTimeout to 8..30 before it is turned into milliseconds.
		setRecvTimeout(recvTimeout);

		// pingInterval times 100 goes in the timeoutMillis position. recvTimeout times 1000 goes
		// in the bufferSize position, which MessageReceiver uses as the socket read timeout. For
		// example, 40 and 15 give 4000 and 15000.
		socketReader = new MessageReceiver(this, socket, attemptCount, messageHandler, bufferSize, (int) recvTimeout * 1000);
	}

	private void waitForReconnectDelay() {
		long now = SystemClock.elapsedRealtime();

		// Debounce connect attempts into a more realistic time frame
		if (lastConnectAttempt + 2000L > now) {
			// For example, an attempt 500 ms ago makes this sleep 1500 ms; the sleep blocks the
			// connect task, not the caller of connect.
			SystemClock.sleep(lastConnectAttempt + 2000L - now);
		}

		now = SystemClock.elapsedRealtime();

		// Debounce reconnects
		if (lastConnectedTime + 5000L > now) {
			SystemClock.sleep(lastConnectedTime + 5000L - now);
		}
	}

	private void onConnectFailed() {
		connectTimeout = 25000;
		// In state 3 the failure was requested by disconnect, so the socket is closed without
		// notifying the listener.
		if (connectionState == 3) {
			// Disconnect() was called while connect task was working
			closeSocket();
			return;
		}

		closeSocket();
		connectionState = 0;
		// State 2 tells the listener that the connect attempt failed.
		listenerHolder.onStateChanged(2);
	}

	private void onConnectionError(IOException e, boolean timeout) {
		if (timeout) {
			// A timeout keeps the ping interval at no less than 30; other errors leave it
			// unchanged.
			pingInterval = (byte) pingInterval;

			if (pingInterval < 30) {
				pingInterval = 30; // min = 3s
			}
		}

		// Only a connecting or connected service reacts, so a late error after disconnect is
		// ignored.
		if (connectionState == 2 || connectionState == 1) {
			connectionState = 0;
			closeSocket();

			if (heartbeatReceived && awaitingReply) {
				// Listener is not told about this error
				return;
			}

			// State 3 tells the listener the connection was lost.
			listenerHolder.onStateChanged(3);
		}
	}

	public void addListener(ConnectionListener connectionListener) {
		connect(connectionListener, false);
	}

	private void connect(ConnectionListener connectionListener, boolean forceConnect) {
		// Either a listener must be set, or the task must be forced to get a connection
		if (connectionListener == null && !forceConnect) {
			return;
		}

		// Forward events to the new listener
		if (connectionListener != null) {
			// onServiceBound is called only when the listener actually changed.
			if (listenerHolder.setListener(connectionListener)) {
				listenerHolder.onServiceBound(this);
			}
		} else if (!forceConnect) {
			listenerHolder.setListener(null);
		}

		// Make sure we are connected/connecting
		switch (connectionState) {
			case 0:
				// States 1 and 3 fall through without starting another attempt; only state 0
				// creates a task.
				connectionState = 1;
				heartbeatReceived = false;
				listenerHolder.onStateChanged(1);

				// Increase attempts, to identify each connection attempt
				attemptCount++;

				connectTask = new ConnectTask();
				connectTask.execute(new Void[0]);
				break;

			case 2:
				// Already connected
				listenerHolder.onConnected();

				// An already connected service gives a new listener onConnected, then either
				// onLoggedIn or a new login attempt.
				if (loginState == 2) {
					// Already logged in
					listenerHolder.onLoggedIn();
				} else {
					// Make sure we are logged in
					sendLogin();
				}
		}
	}
}
