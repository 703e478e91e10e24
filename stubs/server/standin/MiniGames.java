/*
 * The mini-games of the stand-in server (GameServer): slots and blackjack, type 29 subtype 9.
 * Each event is u8 event type, then its body; the server reads and writes the fields itself.
 *
 * Slots (the pay table and lines in data/slot_symbols.txt and data/slot_lines.txt):
 *   in  3 pay table request, no body           -> out 3: u8 n, n x (u8 symbol, vl k, k x vl pay for 2..)
 *   in  9 spin: vl bet per line, i8 lines, bool free
 *       -> out 1 result: i8 rows, u8 n, n cells (column by column, top row first),
 *                        u8 m, m x (u8 line, u8 count, u8 offset, vl payout)
 *       -> out 2 error: vl code (27 not enough chips), when the chips are below the total bet
 *       -> out 4 low chips: vl chips, vl refill (the total bet, played free on a free spin),
 *                        when the chips are also below slots.lowChips
 * Blackjack:
 *   in  8 page: u8 page                         -> out 8: u8 page, utf text, bool refresh needed
 *   in  6 request: i8 action, vl round, vl amount; actions 0 state again, 1 deal (amount = bet),
 *       2 acknowledge, 4 hit, 5 stand, 6 double, 7 split
 *       -> out 5 round state: vl challenge (one up with each state sent, rising from round to
 *          round of the account), vl state bits (1 over, 2 restored, 4 round, 8 acked,
 *          16 settled, 32 can double, 64 can split, 128 can hit, 256 can stand), i8 active hand,
 *          dealer hand, u8 n, n x hand; a hand is i8 result (0 open, 1 lost, 2 push, 3 won,
 *          4 blackjack), vl bet, vl k, k x vl card (suit * 13 + value, value 12 = ace)
 *       -> out 7 error: vl code (4 not enough chips, 10 blackjack locked)
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class MiniGames {
    private final GameServer server;
    private final Random random = new Random();
    private final List<int[]> pays = new ArrayList<>();
    private final List<Integer> weights = new ArrayList<>();
    private final List<int[]> lines = new ArrayList<>();
    /** For tests: the next grid (15 symbol indices, column by column, top first) and deck. */
    private volatile byte[] nextGrid;
    private volatile int[] nextDeck;
    /** The last spin sent: its cells and its total win. */
    public volatile byte[] lastCells;
    public volatile long lastWin;

    MiniGames(GameServer server) throws IOException {
        this.server = server;
        for (Map<String, String> row : server.readTable("slot_symbols.txt")) {
            weights.add(Integer.parseInt(row.get("weight")));
            pays.add(new int[] {num(row, "pay2"), num(row, "pay3"), num(row, "pay4"), num(row, "pay5")});
        }
        for (Map<String, String> row : server.readTable("slot_lines.txt")) {
            String[] cells = row.get("rows").trim().split("\\s+");
            int[] rows = new int[cells.length];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = Integer.parseInt(cells[i]);
            }
            lines.add(rows);
        }
    }

    /** The next spin shows this grid instead of a random one. */
    public void forceGrid(byte... cells) {
        nextGrid = cells;
    }

    /** The next deal takes its cards from the top of this deck (then the rest of a shuffled one). */
    public void forceDeck(int... codes) {
        nextDeck = codes;
    }

    private static int num(Map<String, String> row, String key) {
        String v = row.get(key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    /** Type 29 subtype 9 from the client; m.in is at the event type. */
    void onEvent(GameServer.Conn c, GameServer.Msg m) throws IOException {
        int event = m.in.readUnsignedByte();
        if (c.account == null) {
            c.status(4, null);
            return;
        }
        switch (event) {
            case 3 -> sendPayTable(c);
            case 9 -> spin(c, (int) m.in.readVarLong(), m.in.readByte(), m.in.readBoolean());
            case 8 -> page(c, m.in.readUnsignedByte());
            case 6 -> blackjack(c, m.in.readByte(), m.in.readVarLong(), m.in.readVarLong());
            default -> System.err.println("standin: #" + c.nr + " ignored game event " + event);
        }
    }

    static GameServer.Out event(int type) throws IOException {
        GameServer.Out o = GameServer.subMsg(9, 0);
        o.writeByte(type);
        return o;
    }

    // ---------------------------------------------------------------- slots

    void sendPayTable(GameServer.Conn c) throws IOException {
        GameServer.Out o = event(3);
        o.writeByte(pays.size());
        for (int i = 0; i < pays.size(); i++) {
            o.writeByte(i);
            o.writeVarLong(pays.get(i).length);
            for (int pay : pays.get(i)) {
                o.writeVarLong(pay);
            }
        }
        c.send(o);
    }

    void spin(GameServer.Conn c, int bet, int lineCount, boolean free) throws IOException {
        lineCount = Math.max(1, Math.min(lines.size(), lineCount));
        long total = (long) bet * lineCount;
        synchronized (server) {
            long chips = c.account.chips;
            if (!free && chips < total) {
                if (chips < server.num("slots.lowChips", 1000)) {
                    GameServer.Out o = event(4);
                    o.writeVarLong(chips);
                    o.writeVarLong(total);
                    c.send(o);
                } else {
                    GameServer.Out o = event(2);
                    o.writeVarLong(27);
                    c.send(o);
                }
                return;
            }
            if (!free) {
                c.account.chips -= total;
            }
        }
        byte[] cells = nextGrid;
        nextGrid = null;
        if (cells == null) {
            cells = new byte[15];
            int sum = weights.stream().mapToInt(Integer::intValue).sum();
            for (int i = 0; i < cells.length; i++) {
                int r = random.nextInt(sum);
                int s = 0;
                while (r >= weights.get(s)) {
                    r -= weights.get(s++);
                }
                cells[i] = (byte) s;
            }
        }
        // Winning lines: the same symbol from the leftmost column on, paid per the pay table.
        GameServer.Out o = event(1);
        o.writeByte(3);
        o.writeByte(cells.length);
        o.write(cells);
        List<long[]> wins = new ArrayList<>();
        long won = 0;
        for (int id = 0; id < lineCount; id++) {
            int[] rows = lines.get(id);
            int symbol = cells[rows[0]];
            int count = 1;
            while (count < rows.length && cells[count * 3 + rows[count]] == symbol) {
                count++;
            }
            long pay = count >= 2 ? (long) pays.get(symbol)[count - 2] * bet : 0;
            if (pay > 0) {
                wins.add(new long[] {id, count, 0, pay});
                won += pay;
            }
        }
        o.writeByte(wins.size());
        for (long[] w : wins) {
            o.writeByte((int) w[0]);
            o.writeByte((int) w[1]);
            o.writeByte((int) w[2]);
            o.writeVarLong(w[3]);
        }
        synchronized (server) {
            c.account.chips += won;
        }
        lastCells = cells;
        lastWin = won;
        c.send(o);
    }

    // ---------------------------------------------------------------- blackjack

    static final int OVER = 1, RESTORED = 2, ROUND = 4, ACKED = 8, SETTLED = 16,
            CAN_DOUBLE = 32, CAN_SPLIT = 64, CAN_HIT = 128, CAN_STAND = 256;

    /** One player's round. */
    static final class Round {
        long challenge;
        boolean settled, acked;
        int active;
        final List<Integer> deck = new ArrayList<>();
        final List<Integer> dealer = new ArrayList<>();
        final List<Hand> hands = new ArrayList<>();
    }

    static final class Hand {
        int result;
        long bet;
        boolean done;
        final List<Integer> cards = new ArrayList<>();
    }

    private final Map<Integer, Round> rounds = new java.util.concurrent.ConcurrentHashMap<>();

    void page(GameServer.Conn c, int page) throws IOException {
        GameServer.Out o = event(8);
        o.writeByte(page);
        o.writeUTF(server.text("blackjack.lockedText", "Blackjack opens at level 2."));
        o.writeBoolean(true);
        c.send(o);
    }

    void blackjack(GameServer.Conn c, int action, long round, long amount) throws IOException {
        Round r = rounds.get(c.account.id);
        switch (action) {
            case 0 -> sendState(c, r, true);
            case 1 -> deal(c, r, amount);
            case 2 -> {
                if (r != null && r.challenge == round) {
                    r.acked = true;
                }
            }
            case 4, 5, 6, 7 -> play(c, r, action);
            default -> System.err.println("standin: #" + c.nr + " ignored blackjack action " + action);
        }
    }

    private void error(GameServer.Conn c, int code) throws IOException {
        GameServer.Out o = event(7);
        o.writeVarLong(code);
        c.send(o);
    }

    void deal(GameServer.Conn c, Round old, long bet) throws IOException {
        if (server.flag("blackjack.locked")) {
            error(c, 10);
            return;
        }
        if (old != null && !old.settled) {
            sendState(c, old, false);
            return;
        }
        synchronized (server) {
            if (bet <= 0 || c.account.chips < bet) {
                error(c, 4);
                return;
            }
            c.account.chips -= bet;
        }
        Round r = new Round();
        // The challenge goes on from the last round, so the app takes the new round as new.
        r.challenge = old != null ? old.challenge : 0;
        int[] top = nextDeck;
        nextDeck = null;
        List<Integer> rest = new ArrayList<>();
        for (int i = 0; i < 52; i++) {
            rest.add(i);
        }
        Collections.shuffle(rest, random);
        if (top != null) {
            for (int card : top) {
                r.deck.add(card);
                rest.remove(Integer.valueOf(card));
            }
        }
        r.deck.addAll(rest);
        Hand h = new Hand();
        h.bet = bet;
        r.hands.add(h);
        h.cards.add(draw(r));
        r.dealer.add(draw(r));
        h.cards.add(draw(r));
        r.dealer.add(draw(r));
        rounds.put(c.account.id, r);
        if (total(h.cards) == 21) {
            h.done = true;
            finish(c, r);
        }
        sendState(c, r, false);
    }

    void play(GameServer.Conn c, Round r, int action) throws IOException {
        if (r == null || r.settled) {
            sendState(c, r, false);
            return;
        }
        Hand h = r.hands.get(r.active);
        switch (action) {
            case 4 -> {
                h.cards.add(draw(r));
                if (total(h.cards) >= 21) {
                    h.done = true;
                }
            }
            case 5 -> h.done = true;
            case 6 -> {
                if (canDouble(c, r, h)) {
                    synchronized (server) {
                        c.account.chips -= h.bet;
                    }
                    h.bet *= 2;
                    h.cards.add(draw(r));
                    h.done = true;
                }
            }
            case 7 -> {
                if (canSplit(c, r, h)) {
                    synchronized (server) {
                        c.account.chips -= h.bet;
                    }
                    Hand second = new Hand();
                    second.bet = h.bet;
                    second.cards.add(h.cards.remove(1));
                    h.cards.add(draw(r));
                    second.cards.add(draw(r));
                    r.hands.add(second);
                }
            }
            default -> {
            }
        }
        while (r.active < r.hands.size() && r.hands.get(r.active).done) {
            r.active++;
        }
        if (r.active >= r.hands.size()) {
            r.active = r.hands.size() - 1;
            finish(c, r);
        }
        sendState(c, r, false);
    }

    /** The dealer draws to 17, then each hand is paid. */
    private void finish(GameServer.Conn c, Round r) {
        boolean allBust = r.hands.stream().allMatch(h -> total(h.cards) > 21);
        while (!allBust && total(r.dealer) < 17) {
            r.dealer.add(draw(r));
        }
        int dealer = total(r.dealer);
        boolean dealerBlackjack = dealer == 21 && r.dealer.size() == 2;
        long paid = 0;
        for (Hand h : r.hands) {
            int t = total(h.cards);
            boolean blackjack = t == 21 && h.cards.size() == 2 && r.hands.size() == 1;
            if (t > 21) {
                h.result = 1;
            } else if (blackjack && !dealerBlackjack) {
                h.result = 4;
                paid += h.bet + h.bet * 3 / 2;
            } else if (dealer > 21 || t > dealer) {
                h.result = 3;
                paid += 2 * h.bet;
            } else if (t == dealer && !(dealerBlackjack && !blackjack)) {
                h.result = 2;
                paid += h.bet;
            } else {
                h.result = 1;
            }
        }
        synchronized (server) {
            c.account.chips += paid;
        }
        r.settled = true;
    }

    private boolean canDouble(GameServer.Conn c, Round r, Hand h) {
        synchronized (server) {
            return h.cards.size() == 2 && !h.done && c.account.chips >= h.bet;
        }
    }

    private boolean canSplit(GameServer.Conn c, Round r, Hand h) {
        synchronized (server) {
            return r.hands.size() == 1 && h.cards.size() == 2 && !h.done
                    && h.cards.get(0) % 13 == h.cards.get(1) % 13 && c.account.chips >= h.bet;
        }
    }

    /** A round's state; again = sent on the client's asking, after a reconnect or a restart. */
    void sendState(GameServer.Conn c, Round r, boolean again) throws IOException {
        GameServer.Out o = event(5);
        if (r == null) {
            o.writeVarLong(0);
            o.writeVarLong(0);
            o.writeByte(0);
            writeHand(o, 0, 0, List.of());
            o.writeByte(0);
            c.send(o);
            return;
        }
        if (!again) {
            r.challenge++;
            r.acked = false;
        }
        int state = ROUND;
        if (r.settled) {
            state |= OVER | SETTLED;
            if (again) {
                state |= RESTORED;
            }
        } else {
            Hand h = r.hands.get(r.active);
            state |= CAN_HIT | CAN_STAND;
            if (canDouble(c, r, h)) {
                state |= CAN_DOUBLE;
            }
            if (canSplit(c, r, h)) {
                state |= CAN_SPLIT;
            }
        }
        if (again && r.acked) {
            state |= ACKED;
        }
        o.writeVarLong(r.challenge);
        o.writeVarLong(state);
        o.writeByte(r.active);
        // The dealer's second card stays hidden until the round is settled.
        writeHand(o, 0, 0, r.settled ? r.dealer : r.dealer.subList(0, 1));
        o.writeByte(r.hands.size());
        for (Hand h : r.hands) {
            writeHand(o, h.result, h.bet, h.cards);
        }
        c.send(o);
    }

    private static void writeHand(GameServer.Out o, int result, long bet, List<Integer> cards) throws IOException {
        o.writeByte(result);
        o.writeVarLong(bet);
        o.writeVarLong(cards.size());
        for (int card : cards) {
            o.writeVarLong(card);
        }
    }

    private static int draw(Round r) {
        return r.deck.remove(0);
    }

    /** The best total: aces count 11 while that stays at 21 or below. */
    static int total(List<Integer> cards) {
        int sum = 0;
        int aces = 0;
        for (int card : cards) {
            int value = card % 13 + 2;
            if (value == 14) {
                aces++;
                sum += 11;
            } else {
                sum += Math.min(value, 10);
            }
        }
        while (sum > 21 && aces-- > 0) {
            sum -= 10;
        }
        return sum;
    }
}
