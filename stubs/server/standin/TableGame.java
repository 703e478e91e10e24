/*
 * The table side of the stand-in game server (GameServer hands it every table message, types 30
 * and above). Not the real server: each table of tables.txt gets the seated bots its "players"
 * column names; a player joins (30 -> 34, or 45 when the account still holds a seat there), sits
 * (35 -> 35, then 43 asks the buy-in), buys in (33), and plays no-limit hold'em against the bots
 * with real shuffled cards: 36 new hand (each player's own two cards), 37 actions, 38 "your turn"
 * to the player who acts (44 to the others), 39 board cards, 49 pots with uncalled chips returned,
 * 42 the hands shown, 40 the winners, 41 idle, 43 rebuy when a player is broke, 50 the blinds of a
 * tournament table, 46 game errors, 47 the timeout ping, 32 chat (a bot answers each line) and 31
 * leave, and 51/2 a gift bought there (Social). The lobby's player counts, a robot's profile and
 * a friend's table come from the seats held here. Every reply's fields are written here, in the
 * layouts of gaps/protocol.md section 5.
 *
 * A tournament that GameServer starts has its tables here (startMtt): its robots and players
 * seated, each player online told its table (29/18 kind 1); when a player leaves and its players
 * fit at one table fewer, its last table closes and its players are moved (kind 2).
 *
 * A bot checks, or calls a bet; on the river it bets one big blind when nobody has bet. Hands
 * start only while a player (not a bot) with chips is seated.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class TableGame {
    /** Seconds a player has to act; sent in 34/45 and used for the timeout. */
    public static final int TURN_SECONDS = 20;
    /** Error codes of 46 (the OLD GameErrorMessage). */
    static final int ERR_CHIPS = 3, ERR_FULL = 8, ERR_NO_TABLE = 10;

    /** Delays in ms, settable by tests: a bot's action, the first hand after a buy-in, the next hand. */
    public volatile long botDelayMs = 600, firstHandMs = 1000, nextHandMs = 2500;
    /** Tournament tables (format != 0) double the blinds after this many hands. */
    public volatile int blindHands = 5;

    private final GameServer server;
    private final Map<Integer, Table> tables = new LinkedHashMap<>();
    private final Random random = new Random();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-tables");
        t.setDaemon(true);
        return t;
    });
    private int pingNr;

    /** One seat with its player (a bot has no connection). */
    static final class Seat {
        int seat, id, avatar, country;
        String name;
        GameServer.Account account;
        GameServer.Conn conn;
        boolean bot;
        long stack;      // chips behind, without this street's stake
        long stake;      // chips put in on this street
        long inPot;      // chips put in on earlier streets of this hand
        boolean inHand, allIn, acted;
        int action = -1; // last action code, -1 none
        int card1 = -1, card2 = -1;

        /** A player's seat: the account's id, name, avatar and country. */
        void take(GameServer.Account a) {
            id = a.id;
            name = a.alias;
            avatar = a.avatar;
            country = a.country;
            account = a;
        }
    }

    final class Table {
        final int id, name, seats, format;
        int smallBlind;
        final long minBuyIn, maxBuyIn;
        boolean started;
        final Seat[] seat;
        final Set<GameServer.Conn> watchers = new LinkedHashSet<>();
        boolean playing;
        int dealer = -1, current = -1, street, hands;
        long currentBet, minRaise, turnStart;
        final List<Integer> board = new ArrayList<>();
        List<Integer> deck;
        ScheduledFuture<?> pending, ping;
        int mtt; // the tournament that the stand-in started at this table (startMtt), else 0
        String mttName;

        Table(Map<String, String> row) {
            id = num(row, "id");
            name = num(row, "name");
            seats = num(row, "seats");
            format = num(row, "format");
            smallBlind = num(row, "smallBlind");
            minBuyIn = num(row, "minBuyIn");
            maxBuyIn = num(row, "maxBuyIn");
            started = num(row, "started") != 0;
            seat = new Seat[seats];
            int bots = Math.min(num(row, "players"), seats - 1);
            for (int i = 0; i < bots; i++) {
                Seat s = new Seat();
                s.seat = i * seats / Math.max(bots, 1);
                s.id = 900000 + id * 10 + i;
                s.name = BOT_NAMES[i % BOT_NAMES.length];
                s.avatar = 5 + i;
                s.country = 40 + i;
                s.bot = true;
                s.stack = maxBuyIn;
                seat[s.seat] = s;
            }
        }

        long bigBlind() {
            return 2L * smallBlind;
        }
    }

    static final String[] BOT_NAMES = {"Robot", "Droid", "Cyborg"};

    TableGame(GameServer server, List<Map<String, String>> rows) {
        this.server = server;
        for (Map<String, String> row : rows) {
            Table t = new Table(row);
            tables.put(t.id, t);
        }
    }

    void stop() {
        clock.shutdownNow();
    }

    /** A table not in the lobby's list: a duel's (GameServer). */
    synchronized void addTable(Map<String, String> row) {
        Table t = new Table(row);
        tables.putIfAbsent(t.id, t);
    }

    /** The seat of a table, for tests (null if empty or no such table). */
    public synchronized String seatName(int tableId, int seat) {
        Table t = tables.get(tableId);
        return t == null || t.seat[seat] == null ? null : t.seat[seat].name;
    }

    /** The players seated at a table now, bots too (0 if no such table). */
    public synchronized int seated(int tableId) {
        Table t = tables.get(tableId);
        return t == null ? 0 : players(t).size();
    }

    /** A seated bot as an account for its profile: its name, stack as chips, avatar, country (null if none). */
    synchronized GameServer.Account bot(int userId) {
        for (Table t : tables.values()) {
            for (Seat s : t.seat) {
                if (s != null && s.bot && s.id == userId) {
                    GameServer.Account a = new GameServer.Account();
                    a.id = s.id;
                    a.alias = s.name;
                    a.chips = s.stack + s.stake;
                    a.avatar = s.avatar;
                    a.country = s.country;
                    a.email = "";
                    return a;
                }
            }
        }
        return null;
    }

    /** The table at which an account holds a seat: {table id, table name} (null if none). */
    synchronized int[] seatedAt(int accountId) {
        for (Table t : tables.values()) {
            for (Seat s : t.seat) {
                if (s != null && !s.bot && s.account != null && s.account.id == accountId) {
                    return new int[] {t.id, t.name};
                }
            }
        }
        return null;
    }

    /**
     * A gift bought at a table (29/11 with F6) for a seat, or for every taken seat when seat is -1:
     * 51/2 to everyone there, vl product, vl seat mask, i8 the giver's seat (a spectator's gift
     * comes from the first seat it goes to).
     */
    synchronized void gift(int tableId, GameServer.Conn giver, int productId, int seat) throws IOException {
        Table t = tables.get(tableId);
        if (t == null) {
            return;
        }
        int mask = 0;
        for (Seat s : t.seat) {
            if (s != null && (seat == -1 || s.seat == seat)) {
                mask |= 1 << s.seat;
            }
        }
        if (mask == 0) {
            return;
        }
        Seat from = seatOf(t, giver);
        GameServer.Out o = GameServer.tableMsg(51, 0, t.id);
        o.writeByte(2);
        o.writeVarLong(productId);
        o.writeVarLong(mask);
        o.writeByte(from != null ? from.seat : Integer.numberOfTrailingZeros(mask));
        broadcast(t, o);
    }

    // ---------------------------------------------------------------- from the client

    synchronized void handle(GameServer.Conn c, GameServer.Msg m) throws IOException {
        Table t = tables.get(m.seq);
        if (t == null) {
            if (m.type == 30) {
                c.send(withByte(GameServer.tableMsg(46, 0, m.seq), ERR_NO_TABLE));
            }
            return;
        }
        switch (m.type) {
            case 30 -> join(t, c);
            case 31 -> leave(t, c);
            case 32 -> chat(t, c, m);
            case 33 -> buyIn(t, c, m);
            case 35 -> sit(t, c, m.in.readByte());
            case 37 -> {
                int action = m.in.readByte() & 0x3F;
                if (m.f7) {
                    m.in.readByte();
                }
                long amount = m.f6 ? m.in.readVarLong() : 0;
                Seat s = seatOf(t, c);
                if (s != null && t.playing && t.current == s.seat) {
                    act(t, s, action, amount);
                }
            }
            case 47 -> log("timeout ping " + m.in.readInt() + " echoed by #" + c.nr);
            default -> log("table message ignored: " + m);
        }
    }

    /** A connection closed: it stops watching; a seat it holds stays for a rejoin and acts by itself. */
    synchronized void disconnected(GameServer.Conn c) {
        for (Table t : tables.values()) {
            t.watchers.remove(c);
            Seat s = seatOf(t, c);
            if (s != null) {
                s.conn = null;
                if (t.playing && t.current == s.seat) {
                    schedule(t, botDelayMs, () -> autoAct(t, s));
                }
            }
        }
    }

    /** After a login: a seat the account still holds brings it back to that table (45). */
    synchronized void loggedIn(GameServer.Conn c) throws IOException {
        for (Table t : tables.values()) {
            for (Seat s : t.seat) {
                if (s != null && !s.bot && s.conn == null && s.account == c.account) {
                    rejoin(t, c, s);
                }
            }
        }
    }

    private void join(Table t, GameServer.Conn c) throws IOException {
        for (Seat s : t.seat) {
            if (s != null && !s.bot && s.account == c.account && c.account != null) {
                rejoin(t, c, s);
                return;
            }
        }
        t.watchers.add(c);
        GameServer.Out o = GameServer.tableMsg(34, 0, t.id);
        writeTableState(t, o);
        c.send(o);
    }

    /** 45: the body of 34, then i8 card1, i8 card2, i8 mySeat; F6 = spectator. Others get 48. */
    private void rejoin(Table t, GameServer.Conn c, Seat s) throws IOException {
        s.conn = c;
        t.watchers.add(c);
        GameServer.Out o = GameServer.tableMsg(45, 0, t.id);
        writeTableState(t, o);
        boolean cards = t.playing && s.inHand;
        o.writeByte(cards ? s.card1 : -1);
        o.writeByte(cards ? s.card2 : -1);
        o.writeByte(s.seat);
        c.send(o);
        for (GameServer.Conn w : t.watchers) {
            if (w != c) {
                send(w, withByte(GameServer.tableMsg(48, 0, t.id), s.seat));
            }
        }
        if (t.playing && t.current == s.seat) {
            turn(t, s);
        }
    }

    /**
     * 34 body: i16 name, i32 sb, i8 state, i8 curPos, i8 nPlayers, i8 dealer, i16 elapsed/10 ms,
     * i8 format, vl minBuy, vl maxBuy, bool started, i8 k, k x vl pots, up to 5 board cards (-1
     * ends fewer), per player i32 id, utf name, vl stack, i8 seat, bool active, bool inHand,
     * vl stake, i8 avatar, i8 country, i8 action; then u8 the seconds to act.
     */
    private void writeTableState(Table t, GameServer.Out o) throws IOException {
        List<Seat> players = players(t);
        o.writeShort(t.name);
        o.writeInt(t.smallBlind);
        o.writeByte(t.playing ? 1 : 0);
        o.writeByte(t.playing ? t.current : -1);
        o.writeByte(players.size());
        o.writeByte(t.dealer);
        o.writeShort(t.playing ? (int) Math.min((System.currentTimeMillis() - t.turnStart) / 10, 2000) : 0);
        o.writeByte(t.format);
        o.writeVarLong(t.minBuyIn);
        o.writeVarLong(t.maxBuyIn);
        o.writeBoolean(t.started);
        List<Long> pots = t.playing ? pots(t) : List.of();
        o.writeByte(pots.size());
        for (long pot : pots) {
            o.writeVarLong(pot);
        }
        for (int card : t.board) {
            o.writeByte(card);
        }
        if (t.board.size() < 5) {
            o.writeByte(-1);
        }
        for (Seat s : players) {
            o.writeInt(s.id);
            o.writeUTF(s.name);
            o.writeVarLong(s.stack);
            o.writeByte(s.seat);
            o.writeBoolean(s.stack + s.stake > 0);
            o.writeBoolean(t.playing && s.inHand);
            o.writeVarLong(t.playing ? s.stake : 0);
            o.writeByte(s.avatar);
            o.writeByte(s.country);
            o.writeByte(t.playing ? s.action : -1);
        }
        o.writeByte(TURN_SECONDS);
    }

    /** 31 from a player: a seat is given up (its stack goes back to the account), then 31 to the others. */
    private void leave(Table t, GameServer.Conn c) throws IOException {
        t.watchers.remove(c);
        Seat s = seatOf(t, c);
        if (s == null) {
            return;
        }
        if (t.playing && s.inHand) {
            if (t.current == s.seat) {
                act(t, s, 0, 0);
            } else {
                s.inHand = false;
                broadcast(t, action(t, s.seat, 0, 0));
                if (countInHand(t) == 1) {
                    winByFold(t);
                }
            }
        }
        if (t.mtt == 0) { // tournament chips stay at the tournament
            synchronized (server) {
                s.account.chips += s.stack;
            }
        }
        t.seat[s.seat] = null;
        // 31 to the others: F7, i8 flags (bits 0-5 the seat).
        broadcast(t, withByte(GameServer.tableMsg(31, GameServer.F7, t.id), s.seat));
        if (t.mtt != 0) {
            balance(t.mtt);
        }
    }

    /** 32: utf text, utf sender, vl 0 masked ranges; F6 = a spectator wrote it. A bot answers. */
    private void chat(Table t, GameServer.Conn c, GameServer.Msg m) throws IOException {
        String text = m.in.readUTF();
        m.in.readUTF();
        if (m.f7) {
            m.in.readVarLong();
        }
        if (c.account == null) {
            return;
        }
        boolean spectator = seatOf(t, c) == null;
        broadcast(t, chatMsg(t, text, c.account.alias, spectator));
        for (Seat s : t.seat) {
            if (s != null && s.bot) {
                Seat bot = s;
                String who = c.account.alias;
                clock.schedule(() -> run(() -> broadcast(t, chatMsg(t, "Hi " + who + ", good luck!", bot.name, false))),
                        botDelayMs, TimeUnit.MILLISECONDS);
                break;
            }
        }
    }

    private static GameServer.Out chatMsg(Table t, String text, String from, boolean spectator) throws IOException {
        GameServer.Out o = GameServer.tableMsg(32, spectator ? GameServer.F6 : 0, t.id);
        o.writeUTF(text);
        o.writeUTF(from);
        o.writeVarLong(0);
        return o;
    }

    /**
     * 35 sit: i8 seat. Taken seat: ignored; no free seat: 46 (8); too few chips: 46 (3). Else 35 to
     * all (F7: i8 seat, i32 uid, utf name, i8 avatar, i8 country), then 43 asks the buy-in.
     */
    private void sit(Table t, GameServer.Conn c, int seatNr) throws IOException {
        GameServer.Account a = c.account;
        if (a == null || seatOf(t, c) != null || seatNr < 0 || seatNr >= t.seats) {
            return;
        }
        if (t.seat[seatNr] != null) {
            if (players(t).size() == t.seats) {
                c.send(withByte(GameServer.tableMsg(46, 0, t.id), ERR_FULL));
            }
            return;
        }
        if (a.chips < t.minBuyIn) {
            c.send(withByte(GameServer.tableMsg(46, 0, t.id), ERR_CHIPS));
            return;
        }
        Seat s = new Seat();
        s.seat = seatNr;
        s.take(a);
        s.conn = c;
        t.seat[seatNr] = s;
        t.watchers.add(c);
        broadcast(t, seatMsg(t, s));
        askBuyIn(t, s);
    }

    /** 43: vl the most this player may buy in for. */
    private void askBuyIn(Table t, Seat s) throws IOException {
        long max;
        synchronized (server) {
            max = Math.min(t.maxBuyIn, s.account.chips);
        }
        if (s.conn != null) {
            s.conn.send(withVarLong(GameServer.tableMsg(43, 0, t.id), max));
        }
    }

    /** 33 buy-in: vl amount, [F7: i8 seat]; kept between the limits; 33 to all, then a hand may start. */
    private void buyIn(Table t, GameServer.Conn c, GameServer.Msg m) throws IOException {
        long amount = m.in.readVarLong();
        Seat s = seatOf(t, c);
        if (s == null || (t.playing && s.inHand)) {
            return;
        }
        amount = Math.max(t.minBuyIn, Math.min(t.maxBuyIn, amount));
        synchronized (server) {
            if (s.account.chips < amount) {
                c.send(withByte(GameServer.tableMsg(46, 0, t.id), ERR_CHIPS));
                return;
            }
            s.account.chips -= amount;
        }
        s.stack += amount;
        broadcast(t, buyInMsg(t, s.seat, amount));
        if (!t.playing && t.pending == null) {
            schedule(t, firstHandMs, () -> startHand(t));
        }
    }

    /** 35 F7, a player seated: i8 seat, i32 user id, utf name, i8 avatar, i8 country. */
    private static GameServer.Out seatMsg(Table t, Seat s) throws IOException {
        GameServer.Out o = GameServer.tableMsg(35, GameServer.F7, t.id);
        o.writeByte(s.seat);
        o.writeInt(s.id);
        o.writeUTF(s.name);
        o.writeByte(s.avatar);
        o.writeByte(s.country);
        return o;
    }

    private static GameServer.Out buyInMsg(Table t, int seat, long amount) throws IOException {
        GameServer.Out o = GameServer.tableMsg(33, GameServer.F7, t.id);
        o.writeVarLong(amount);
        o.writeByte(seat);
        return o;
    }

    // ---------------------------------------------------------------- the hand

    private void startHand(Table t) throws IOException {
        t.pending = null;
        List<Seat> dealt = new ArrayList<>();
        boolean player = false;
        for (Seat s : t.seat) {
            if (s != null && s.stack > 0) {
                dealt.add(s);
                player |= !s.bot;
            }
        }
        if (dealt.size() < 2 || !player) {
            if (t.playing || t.hands > 0) {
                broadcast(t, GameServer.tableMsg(41, 0, t.id));
            }
            t.playing = false;
            return;
        }
        t.playing = true;
        t.hands++;
        if (t.format != 0) {
            t.started = true;
        }
        t.dealer = nextOf(t, t.dealer, dealt);
        int sb = dealt.size() == 2 ? t.dealer : nextOf(t, t.dealer, dealt);
        int bb = nextOf(t, sb, dealt);
        t.deck = new ArrayList<>();
        for (int i = 0; i < 52; i++) {
            t.deck.add(i);
        }
        Collections.shuffle(t.deck, random);
        t.board.clear();
        t.street = 0;
        for (Seat s : t.seat) {
            if (s != null) {
                s.inHand = dealt.contains(s);
                s.allIn = false;
                s.acted = false;
                s.stake = 0;
                s.inPot = 0;
                s.action = -1;
                s.card1 = s.inHand ? t.deck.remove(0) : -1;
                s.card2 = s.inHand ? t.deck.remove(0) : -1;
            }
        }
        // 36 new hand: i8 dealer, i8 sb seat, i8 bb seat, i8 card1, i8 card2 (-1 -1 when not dealt in).
        for (GameServer.Conn w : t.watchers) {
            Seat own = seatOf(t, w);
            boolean in = own != null && own.inHand;
            GameServer.Out o = GameServer.tableMsg(36, 0, t.id);
            o.writeByte(t.dealer);
            o.writeByte(sb);
            o.writeByte(bb);
            o.writeByte(in ? own.card1 : -1);
            o.writeByte(in ? own.card2 : -1);
            send(w, o);
        }
        post(t, t.seat[sb], t.smallBlind, 6);
        post(t, t.seat[bb], t.bigBlind(), 5);
        t.currentBet = t.bigBlind();
        t.minRaise = t.bigBlind();
        nextTurn(t, dealt.size() == 2 ? sb : nextOf(t, bb, dealt));
    }

    private void post(Table t, Seat s, long blind, int code) throws IOException {
        long amount = Math.min(blind, s.stack);
        s.stack -= amount;
        s.stake = amount;
        s.allIn = s.stack == 0;
        s.action = code;
        broadcast(t, action(t, s.seat, code, amount));
    }

    /** 37: i8 action, [F7: i8 seat], [F6: vl amount, the seat's stake on this street]. */
    private static GameServer.Out action(Table t, int seat, int code, long amount) throws IOException {
        GameServer.Out o = GameServer.tableMsg(37, GameServer.F7 | (amount != 0 ? GameServer.F6 : 0), t.id);
        o.writeByte(code);
        o.writeByte(seat);
        if (amount != 0) {
            o.writeVarLong(amount);
        }
        return o;
    }

    /** Turn to the first player from seat "from" on (cyclic) who can still act. */
    private void nextTurn(Table t, int from) throws IOException {
        for (int i = 0; i < t.seats; i++) {
            Seat s = t.seat[(from + i) % t.seats];
            if (s != null && s.inHand && !s.allIn) {
                turn(t, s);
                return;
            }
        }
        endStreet(t);
    }

    /**
     * 38 to the player who acts: i8 flags (1 check, 2 call, 4 bet, 8 raise), vl the call-to amount,
     * vl the least bet or raise-to amount; F6 restarts the timer. The others get 44 (i8 seat).
     */
    private void turn(Table t, Seat s) throws IOException {
        t.current = s.seat;
        t.turnStart = System.currentTimeMillis();
        cancel(t);
        for (GameServer.Conn w : t.watchers) {
            if (w != s.conn) {
                send(w, withByte(GameServer.tableMsg(44, 0, t.id), s.seat));
            }
        }
        if (s.bot || s.conn == null) {
            t.pending = clock.schedule(() -> run(() -> autoAct(t, s)), botDelayMs, TimeUnit.MILLISECONDS);
            return;
        }
        long total = s.stack + s.stake;
        int flags = 0;
        if (s.stake == t.currentBet) {
            flags |= 1;
        } else {
            flags |= 2;
        }
        if (t.currentBet == 0 && s.stack > 0) {
            flags |= 4;
        } else if (total > t.currentBet) {
            flags |= 8;
        }
        long least = t.currentBet == 0 ? Math.min(t.bigBlind(), total) : Math.min(t.currentBet + t.minRaise, total);
        GameServer.Out o = GameServer.tableMsg(38, GameServer.F6, t.id);
        o.writeByte(flags);
        o.writeVarLong(Math.min(t.currentBet, total));
        o.writeVarLong(least);
        send(s.conn, o);
        GameServer.Conn conn = s.conn;
        int nr = ++pingNr;
        t.ping = clock.schedule(() -> run(() -> send(conn, withInt(GameServer.tableMsg(47, 0, t.id), nr))),
                TURN_SECONDS * 500L, TimeUnit.MILLISECONDS);
        t.pending = clock.schedule(() -> run(() -> autoAct(t, s)), TURN_SECONDS * 1000L, TimeUnit.MILLISECONDS);
    }

    /** A bot's move, or a timed-out or absent player's: check, or fold to a bet. */
    private void autoAct(Table t, Seat s) throws IOException {
        if (!t.playing || t.current != s.seat) {
            return;
        }
        if (!s.bot) {
            act(t, s, s.stake == t.currentBet ? 1 : 0, 0);
        } else if (s.stake < t.currentBet) {
            act(t, s, 2, 0);
        } else if (t.street == 3 && t.currentBet == 0) {
            act(t, s, 3, t.bigBlind());
        } else {
            act(t, s, 1, 0);
        }
    }

    /** An action (0 fold, 1 check, 2 call, 3 bet, 4 raise); amounts are the stake to reach. */
    private void act(Table t, Seat s, int code, long amount) throws IOException {
        cancel(t);
        long total = s.stack + s.stake;
        long to;
        switch (code) {
            case 0 -> {
                s.inHand = false;
                to = 0;
            }
            case 1 -> {
                if (s.stake != t.currentBet) {
                    turn(t, s);
                    return;
                }
                to = 0;
            }
            case 2 -> to = Math.min(t.currentBet, total);
            case 3, 4 -> {
                long least = t.currentBet == 0 ? t.bigBlind() : t.currentBet + t.minRaise;
                to = Math.min(Math.max(amount, least), total);
                if (to <= t.currentBet) {
                    code = 2;
                } else {
                    code = t.currentBet == 0 ? 3 : 4;
                    t.minRaise = Math.max(t.minRaise, to - t.currentBet);
                    t.currentBet = to;
                    for (Seat o : t.seat) {
                        if (o != null) {
                            o.acted = false;
                        }
                    }
                }
            }
            default -> {
                turn(t, s);
                return;
            }
        }
        if (code >= 2) {
            s.stack -= to - s.stake;
            s.stake = to;
            s.allIn = s.stack == 0;
        }
        s.acted = true;
        s.action = code;
        broadcast(t, action(t, s.seat, code, code >= 2 ? to : 0));
        if (countInHand(t) == 1) {
            winByFold(t);
            return;
        }
        for (Seat o : t.seat) {
            if (o != null && o.inHand && !o.allIn && (!o.acted || o.stake < t.currentBet)) {
                nextTurn(t, s.seat + 1);
                return;
            }
        }
        endStreet(t);
    }

    /**
     * The street is over: stakes go to the pots, an uncalled part comes back, 49 tells the pots
     * (i8 n, n x vl; F6: i8 m, m x (i8 seat, vl chips returned)), then the next cards (39: i8 n,
     * n x i8) or the showdown.
     */
    private void endStreet(Table t) throws IOException {
        t.current = -1;
        long top = 0, second = 0;
        Seat topSeat = null;
        for (Seat s : t.seat) {
            if (s != null && s.stake > top) {
                second = top;
                top = s.stake;
                topSeat = s;
            } else if (s != null && s.stake > second) {
                second = s.stake;
            }
        }
        long returned = topSeat == null ? 0 : top - second;
        if (returned > 0) {
            topSeat.stake -= returned;
            topSeat.stack += returned;
            topSeat.allIn = false;
        }
        for (Seat s : t.seat) {
            if (s != null) {
                s.inPot += s.stake;
                s.stake = 0;
                s.acted = false;
                if (s.inHand && s.action != 0) {
                    s.action = -1;
                }
            }
        }
        List<Long> pots = pots(t);
        GameServer.Out o = GameServer.tableMsg(49, returned > 0 ? GameServer.F6 : 0, t.id);
        o.writeByte(pots.size());
        for (long pot : pots) {
            o.writeVarLong(pot);
        }
        if (returned > 0) {
            o.writeByte(1);
            o.writeByte(topSeat.seat);
            o.writeVarLong(returned);
        }
        broadcast(t, o);
        t.currentBet = 0;
        t.minRaise = t.bigBlind();
        int canAct = 0;
        for (Seat s : t.seat) {
            if (s != null && s.inHand && !s.allIn) {
                canAct++;
            }
        }
        while (t.street < 3) {
            t.street++;
            int n = t.street == 1 ? 3 : 1;
            GameServer.Out d = GameServer.tableMsg(39, 0, t.id);
            d.writeByte(n);
            for (int i = 0; i < n; i++) {
                int card = t.deck.remove(0);
                t.board.add(card);
                d.writeByte(card);
            }
            broadcast(t, d);
            if (canAct >= 2) {
                nextTurn(t, t.dealer + 1);
                return;
            }
        }
        showdown(t);
    }

    /** Pots by the chips each seat put in: a side pot for each all-in level. */
    private static List<Long> pots(Table t) {
        List<Long> pots = new ArrayList<>();
        for (long[] pot : potLevels(t)) {
            pots.add(pot[0]);
        }
        return pots;
    }

    /** Each pot as {amount, level}: the players in the hand who put in at least level share it. */
    private static List<long[]> potLevels(Table t) {
        List<Long> levels = new ArrayList<>();
        for (Seat s : t.seat) {
            if (s != null && s.inHand && s.allIn && !levels.contains(s.inPot + s.stake)) {
                levels.add(s.inPot + s.stake);
            }
        }
        long most = 0;
        for (Seat s : t.seat) {
            if (s != null) {
                most = Math.max(most, s.inPot + s.stake);
            }
        }
        if (!levels.contains(most)) {
            levels.add(most);
        }
        Collections.sort(levels);
        List<long[]> pots = new ArrayList<>();
        long below = 0;
        for (long level : levels) {
            long amount = 0;
            for (Seat s : t.seat) {
                if (s != null) {
                    amount += Math.max(0, Math.min(s.inPot + s.stake, level) - below);
                }
            }
            if (amount > 0) {
                pots.add(new long[] {amount, level});
            }
            below = level;
        }
        return pots;
    }

    /**
     * 42: i8 n, n x (i8 seat, i8 card1, i8 card2, i8 rank (0 royal flush .. 9 high card), 5 x i8
     * the best five cards); then 40 with each pot's winners.
     */
    private void showdown(Table t) throws IOException {
        Map<Seat, long[]> best = new LinkedHashMap<>();
        for (Seat s : t.seat) {
            if (s != null && s.inHand) {
                int[] seven = new int[t.board.size() + 2];
                seven[0] = s.card1;
                seven[1] = s.card2;
                for (int i = 0; i < t.board.size(); i++) {
                    seven[i + 2] = t.board.get(i);
                }
                best.put(s, bestHand(seven));
            }
        }
        GameServer.Out o = GameServer.tableMsg(42, 0, t.id);
        o.writeByte(best.size());
        for (Map.Entry<Seat, long[]> e : best.entrySet()) {
            Seat s = e.getKey();
            long[] hand = e.getValue();
            o.writeByte(s.seat);
            o.writeByte(s.card1);
            o.writeByte(s.card2);
            o.writeByte(rankName(hand[0]));
            for (int i = 1; i <= 5; i++) {
                o.writeByte((int) hand[i]);
            }
        }
        broadcast(t, o);
        List<long[]> records = new ArrayList<>();
        List<long[]> pots = potLevels(t);
        for (int p = 0; p < pots.size(); p++) {
            long level = pots.get(p)[1];
            long top = -1;
            List<Seat> winners = new ArrayList<>();
            for (Map.Entry<Seat, long[]> e : best.entrySet()) {
                if (e.getKey().inPot >= level || pots.size() == 1) {
                    long score = e.getValue()[0];
                    if (score > top) {
                        top = score;
                        winners.clear();
                    }
                    if (score == top) {
                        winners.add(e.getKey());
                    }
                }
            }
            long amount = pots.get(p)[0];
            for (int i = 0; i < winners.size(); i++) {
                long share = amount / winners.size() + (i == 0 ? amount % winners.size() : 0);
                records.add(new long[] {p, share, winners.get(i).seat});
            }
        }
        handDone(t, records);
    }

    /** Everyone else folded: the last player takes every pot (40 with pot index -1). */
    private void winByFold(Table t) throws IOException {
        long total = 0;
        Seat winner = null;
        for (Seat s : t.seat) {
            if (s != null) {
                total += s.inPot + s.stake;
                if (s.inHand) {
                    winner = s;
                }
            }
        }
        List<long[]> records = new ArrayList<>();
        records.add(new long[] {-1, total, winner.seat});
        handDone(t, records);
    }

    /** 40: i8 n, n x (i8 pot index, vl amount, i8 seat). Then rebuys (43) and the next hand. */
    private void handDone(Table t, List<long[]> records) throws IOException {
        cancel(t);
        GameServer.Out o = GameServer.tableMsg(40, 0, t.id);
        o.writeByte(records.size());
        for (long[] r : records) {
            o.writeByte((int) r[0]);
            o.writeVarLong(r[1]);
            o.writeByte((int) r[2]);
            t.seat[(int) r[2]].stack += r[1];
        }
        broadcast(t, o);
        t.playing = false;
        t.current = -1;
        for (Seat s : t.seat) {
            if (s != null) {
                s.stake = 0;
                s.inPot = 0;
                s.inHand = false;
                if (s.stack == 0 && s.bot) {
                    s.stack = t.maxBuyIn;
                    broadcast(t, buyInMsg(t, s.seat, s.stack));
                } else if (s.stack == 0) {
                    askBuyIn(t, s);
                }
            }
        }
        if (t.format != 0 && t.hands % blindHands == 0) {
            t.smallBlind *= 2;
            broadcast(t, withVarLong(GameServer.tableMsg(50, 0, t.id), t.smallBlind));
        }
        schedule(t, nextHandMs, () -> startHand(t));
    }

    // ---------------------------------------------------------------- hand values

    /** The best five of the cards: {score, five card codes}. */
    static long[] bestHand(int[] cards) {
        long[] best = null;
        int n = cards.length;
        for (int a = 0; a < n; a++) {
            for (int b = a + 1; b < n; b++) {
                int[] five = new int[5];
                int k = 0;
                for (int i = 0; i < n && k < 5; i++) {
                    if (i != a && i != b) {
                        five[k++] = cards[i];
                    }
                }
                if (n - 2 < 5) {
                    continue;
                }
                long score = score(five);
                if (best == null || score > best[0]) {
                    best = new long[] {score, five[0], five[1], five[2], five[3], five[4]};
                }
            }
        }
        return best;
    }

    /** Category (0 high card .. 8 straight flush) in bits 20 and up, then the ranks that decide. */
    static long score(int[] five) {
        int[] count = new int[13];
        boolean flush = true;
        for (int c : five) {
            count[c % 13]++;
            flush &= c / 13 == five[0] / 13;
        }
        List<Integer> order = new ArrayList<>();
        for (int times = 4; times >= 1; times--) {
            for (int v = 12; v >= 0; v--) {
                if (count[v] == times) {
                    order.add(v);
                }
            }
        }
        int high = -1;
        if (order.size() == 5) {
            if (order.get(0) - order.get(4) == 4) {
                high = order.get(0);
            } else if (order.get(0) == 12 && order.get(1) == 3) {
                high = 3;
            }
        }
        int top = count[order.get(0)], next = order.size() > 1 ? count[order.get(1)] : 0;
        int category;
        if (high >= 0 && flush) {
            category = 8;
        } else if (top == 4) {
            category = 7;
        } else if (top == 3 && next == 2) {
            category = 6;
        } else if (flush) {
            category = 5;
        } else if (high >= 0) {
            category = 4;
        } else if (top == 3) {
            category = 3;
        } else if (top == 2 && next == 2) {
            category = 2;
        } else if (top == 2) {
            category = 1;
        } else {
            category = 0;
        }
        long score = (long) category << 20;
        if (high >= 0) {
            return score | high;
        }
        for (int i = 0; i < order.size(); i++) {
            score |= (long) order.get(i) << (16 - 4 * i);
        }
        return score;
    }

    /** The OLD RANK_NAMES index: 0 royal flush, 1 straight flush ... 9 high card. */
    static int rankName(long score) {
        int category = (int) (score >> 20);
        if (category == 8 && (score & 15) == 12) {
            return 0;
        }
        return 9 - category;
    }

    // ---------------------------------------------------------------- tournaments (GameServer.startMtts)

    /**
     * A tournament starts: its tables (ids mttId * 100 + 1..n, n as GameServer.mttList counts
     * them) open, and its robots ("Player 1".."Player k", its entrants), then its players, are
     * seated in turn, one at each table, each with the starting stack. A player's seat waits for
     * it (45 when it joins the table) and acts by itself until then; each player online gets
     * 29/18 kind 1 with its table.
     */
    synchronized void startMtt(int mttId, String name, int seats, int robots, List<GameServer.Account> players,
            long stack) throws IOException {
        int total = robots + players.size();
        Table[] open = new Table[Math.max(1, (total + seats - 1) / seats)];
        for (int n = 0; n < open.length; n++) {
            open[n] = new Table(Map.of("id", String.valueOf(mttId * 100 + n + 1), "name", String.valueOf(n + 1),
                    "seats", String.valueOf(Math.min(seats, 8)), "format", "4", "started", "1", "smallBlind", "50",
                    "minBuyIn", "0", "maxBuyIn", String.valueOf(stack)));
            open[n].mtt = mttId;
            open[n].mttName = name;
            tables.put(open[n].id, open[n]);
        }
        for (int i = 0; i < total; i++) {
            Seat s = new Seat();
            if (i < robots) {
                s.id = 900000 + mttId * 100 + i;
                s.name = "Player " + (i + 1);
                s.country = (i + 1) % 5;
                s.bot = true;
            } else {
                s.take(players.get(i - robots));
            }
            s.stack = stack;
            Table t = open[i % open.length];
            seatIn(t, s);
            if (s.account != null) {
                tellMtt(1, t, s);
            }
        }
    }

    /**
     * After a player leaves a tournament's table: when its players fit at one table fewer, its
     * last table is closed, and its players take the free seats of the others (the emptiest
     * first), each online one told its new table (29/18 kind 2). A hand cut short gives each
     * player back what it put in.
     */
    private void balance(int mtt) throws IOException {
        List<Table> open = new ArrayList<>();
        int players = 0;
        for (Table t : tables.values()) {
            if (t.mtt == mtt) {
                open.add(t);
                players += players(t).size();
            }
        }
        if (open.size() < 2 || players > (open.size() - 1) * open.get(0).seats) {
            return;
        }
        Table last = open.remove(open.size() - 1);
        cancel(last);
        tables.remove(last.id);
        for (Seat s : players(last)) {
            s.stack += s.stake + s.inPot;
            s.stake = 0;
            s.inPot = 0;
            s.inHand = false;
            s.action = -1;
            s.conn = null;
            Table to = open.get(0);
            for (Table t : open) {
                if (players(t).size() < players(to).size()) {
                    to = t;
                }
            }
            seatIn(to, s);
            if (s.account != null) {
                tellMtt(2, to, s);
            }
        }
    }

    /** Seats s on the first free seat: 35 and its stack (33) to the table; a hand may start. */
    private void seatIn(Table t, Seat s) throws IOException {
        for (int i = 0; i < t.seats; i++) {
            if (t.seat[i] == null) {
                s.seat = i;
                t.seat[i] = s;
                broadcast(t, seatMsg(t, s));
                broadcast(t, buyInMsg(t, i, s.stack));
                if (!t.playing && t.pending == null) {
                    schedule(t, firstHandMs, () -> startHand(t));
                }
                return;
            }
        }
    }

    /** 29/18 F6 to the player if online: u8 kind (1 start, 2 move), vl MTT id, i32 table id, i8 0, utf the MTT's name. */
    private void tellMtt(int kind, Table t, Seat s) throws IOException {
        GameServer.Conn c = server.connOf(s.account.id);
        if (c != null) {
            GameServer.Out o = GameServer.subMsg(18, GameServer.F6);
            o.writeByte(kind);
            o.writeVarLong(t.mtt);
            o.writeInt(t.id);
            o.writeByte(0);
            o.writeUTF(t.mttName);
            send(c, o);
        }
    }

    /** The tables of a tournament started here (none: 0). */
    synchronized int mttTables(int mtt) {
        return (int) tables.values().stream().filter(t -> t.mtt == mtt).count();
    }

    /** Who sits at a tournament's tables, as GameServer.mttList lists them: {-1, id (0 a robot), name, stack, country, table id}. */
    synchronized List<Object[]> mttPlayers(int mtt) {
        List<Object[]> list = new ArrayList<>();
        for (Table t : tables.values()) {
            for (Seat s : t.mtt == mtt ? players(t) : List.<Seat>of()) {
                list.add(new Object[] {-1, s.bot ? 0 : s.id, s.name, s.stack + s.stake, s.country, t.id});
            }
        }
        return list;
    }

    /**
     * 29/25 F7, an invitation to a table (null if there is no such table): i32 table id, utf
     * the blinds, i32 players seated, utf the inviter's name, u8 0, u8 0, vl 0.
     */
    synchronized GameServer.Out invitation(int tableId, String from) throws IOException {
        Table t = tables.get(tableId);
        if (t == null) {
            return null;
        }
        GameServer.Out o = GameServer.subMsg(25, GameServer.F7);
        o.writeInt(t.id);
        o.writeUTF(t.smallBlind + "/" + t.bigBlind());
        o.writeInt(players(t).size());
        o.writeUTF(from);
        o.writeByte(0);
        o.writeByte(0);
        o.writeVarLong(0);
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private interface Step {
        void run() throws IOException;
    }

    private void run(Step step) {
        synchronized (this) {
            try {
                step.run();
            } catch (IOException | RuntimeException e) {
                System.err.println("standin: table: " + e);
                e.printStackTrace();
            }
        }
    }

    private void schedule(Table t, long delayMs, Step step) {
        if (t.pending != null) {
            t.pending.cancel(false);
        }
        t.pending = clock.schedule(() -> run(step), delayMs, TimeUnit.MILLISECONDS);
    }

    private static void cancel(Table t) {
        if (t.pending != null) {
            t.pending.cancel(false);
            t.pending = null;
        }
        if (t.ping != null) {
            t.ping.cancel(false);
            t.ping = null;
        }
    }

    private static Seat seatOf(Table t, GameServer.Conn c) {
        for (Seat s : t.seat) {
            if (s != null && !s.bot && (s.conn == c || (s.conn == null && c.account != null && s.account == c.account))) {
                return s;
            }
        }
        return null;
    }

    private static List<Seat> players(Table t) {
        List<Seat> list = new ArrayList<>();
        for (Seat s : t.seat) {
            if (s != null) {
                list.add(s);
            }
        }
        return list;
    }

    private static int countInHand(Table t) {
        int n = 0;
        for (Seat s : t.seat) {
            if (s != null && s.inHand) {
                n++;
            }
        }
        return n;
    }

    /** The next seat after seat (cyclic) that is in the list. */
    private static int nextOf(Table t, int seat, List<Seat> among) {
        for (int i = 1; i <= t.seats; i++) {
            Seat s = t.seat[((seat < 0 ? -1 : seat) + i + t.seats) % t.seats];
            if (s != null && among.contains(s)) {
                return s.seat;
            }
        }
        return -1;
    }

    private static GameServer.Out withByte(GameServer.Out o, int value) throws IOException {
        o.writeByte(value);
        return o;
    }

    private static GameServer.Out withInt(GameServer.Out o, int value) throws IOException {
        o.writeInt(value);
        return o;
    }

    private static GameServer.Out withVarLong(GameServer.Out o, long value) throws IOException {
        o.writeVarLong(value);
        return o;
    }

    private void broadcast(Table t, GameServer.Out o) throws IOException {
        for (GameServer.Conn w : new ArrayList<>(t.watchers)) {
            send(w, o);
        }
    }

    private void send(GameServer.Conn c, GameServer.Out o) {
        try {
            c.send(o);
        } catch (IOException e) {
            c.close();
        }
    }

    private static int num(Map<String, String> row, String key) {
        String v = row.get(key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static void log(String s) {
        if (Boolean.getBoolean("standin.log")) {
            System.err.println("standin: " + s);
        }
    }
}
