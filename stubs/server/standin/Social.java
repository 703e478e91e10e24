/*
 * Friends, referral, statistics and purchases of the stand-in server (GameServer), seeded from
 * data/friends.txt, data/profiles.txt and the products of data/shop.json. The fields of each reply
 * are written here, in the layouts of gaps/protocol.md section 5:
 *
 *   in  19 friend list                     -> out 18: i16 n, n x (i32 uid, utf name, u8 status:
 *                                             bits 0-5 kind 0 friend / 1 asked by me / 2 asked by
 *                                             them, 0x80 online; a friend seated at a table of
 *                                             TableGame: 0x40, i32 table id, utf table name)
 *   in  17 i8 kind, i32 uid, utf name      kind 3 asks uid to be a friend, 4 accepts uid's request,
 *       ([F6: utf, [i32]] read and left)   5 ends the friendship, 6 declines it, cancels mine or
 *                                          ends the friendship (the link goes both ways); the
 *                                          other side, when online, gets 17 with the same kind,
 *                                          the uid and the name of the one who did it
 *   in  29/5 statistics                    -> out 29/5: vl n, n achievement bytes (bit k = id k + 1),
 *                                             vl level (0-based), vl xp in the level, utf latest
 *                                             cards (5 x rank suit), vl rounds played, vl rounds won
 *   in  29/17 owned items                  -> out 29/17: vl n, n x vl product id
 *   in  29/27 referral data                -> out 29/26: utf code, utf link, vl friend's reward,
 *                                             vl own reward, vl friends referred, vl chips earned
 *   in  29/11 purchase: i32 product, i32 chips, i32 gold, i64 updated, [F6: i32 seat, i32 buyin]
 *       -> out 29/11, the same fields, when bought (the price of shop.json taken from the chips
 *          and gold; vip adds params days, gold adds params gold, avatar is owned from then on);
 *          or status 27 (cannot afford), 28 (no such product), 30 (avatar already owned).
 *          With F6 (a gift at a table: seat, or -1 for all, and the table id in buyin) the table
 *          also gets 51/2 (TableGame.gift)
 * Each answers status 4 when not logged in.
 *
 * The profile (7) takes from here the stars, the level, the VIP days and the friend state.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Social {
    private final GameServer server;
    /** [from, to, 1 friends / 0 from asked to]. Guarded by the server. */
    private final List<int[]> links = new ArrayList<>();
    /** Per account id: its row of profiles.txt. */
    private final Map<Integer, Map<String, String>> profiles = new HashMap<>();
    private final Map<Integer, Integer> vipDays = new HashMap<>();
    private final Map<Integer, Set<Integer>> items = new HashMap<>();
    /** Per product id: id, type, params, priceChips, priceGold of shop.json. */
    private final Map<Integer, Map<String, String>> products = new HashMap<>();

    Social(GameServer server) throws IOException {
        this.server = server;
        for (Map<String, String> row : server.readTable("friends.txt")) {
            links.add(new int[] {num(row, "account"), num(row, "friend"), "friends".equals(row.get("state")) ? 1 : 0});
        }
        for (Map<String, String> row : server.readTable("profiles.txt")) {
            int id = num(row, "account");
            profiles.put(id, row);
            vipDays.put(id, num(row, "vipDays"));
            Set<Integer> owned = new LinkedHashSet<>();
            for (String item : row.getOrDefault("items", "").trim().split("\\s+")) {
                if (!item.isEmpty()) {
                    owned.add(Integer.parseInt(item));
                }
            }
            items.put(id, owned);
        }
        Matcher product = Pattern.compile("\\{[^{}]*\"id\"[^{}]*\\}").matcher(server.readData("shop.json"));
        while (product.find()) {
            Map<String, String> p = new HashMap<>();
            Matcher field = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"[^\"]*\"|[-\\w.]+)").matcher(product.group());
            while (field.find()) {
                p.put(field.group(1), field.group(2).replace("\"", ""));
            }
            products.put(num(p, "id"), p);
        }
    }

    // ---------------------------------------------------------------- the profile's fields

    int stars(int accountId) {
        synchronized (server) {
            return num(profiles.getOrDefault(accountId, Map.of()), "stars");
        }
    }

    int level(int accountId) {
        synchronized (server) {
            return num(profiles.getOrDefault(accountId, Map.of()), "level");
        }
    }

    int vipDays(int accountId) {
        synchronized (server) {
            return vipDays.getOrDefault(accountId, 0);
        }
    }

    /** 0 none, 1 friends, 2 asked by me, 3 asked by them. */
    int friendState(int me, int other) {
        synchronized (server) {
            int[] link = link(me, other);
            if (link == null) {
                return 0;
            }
            return link[2] == 1 ? 1 : link[0] == me ? 2 : 3;
        }
    }

    // ---------------------------------------------------------------- messages

    /** 19 -> 18. */
    void friendList(GameServer.Conn c) throws IOException {
        if (c.account == null) {
            c.status(4, null);
            return;
        }
        List<Object[]> entries = new ArrayList<>();
        synchronized (server) {
            int me = c.account.id;
            for (int[] link : links) {
                if (link[0] != me && link[1] != me) {
                    continue;
                }
                int other = link[0] == me ? link[1] : link[0];
                GameServer.Account a = server.account(other);
                if (a == null) {
                    continue;
                }
                int kind = link[2] == 1 ? 0 : link[0] == me ? 1 : 2;
                entries.add(new Object[] {other, a.alias, kind | (server.connOf(other) != null ? 0x80 : 0)});
            }
        }
        GameServer.Out o = GameServer.msg(18, 0);
        o.writeShort(entries.size());
        for (Object[] e : entries) {
            o.writeInt((int) e[0]);
            o.writeUTF((String) e[1]);
            int[] table = (int) e[2] == 0x80 ? server.tables().seatedAt((int) e[0]) : null;
            o.writeByte(table != null ? 0x40 : (int) e[2]);
            if (table != null) {
                o.writeInt(table[0]);
                o.writeUTF("Table " + table[1]);
            }
        }
        c.send(o);
    }

    /** 17 from the client: kind 3 ask, 4 accept, 5 remove, 6 decline or remove. */
    void friendEvent(GameServer.Conn c, GameServer.Msg m) throws IOException {
        if (c.account == null) {
            c.status(4, null);
            return;
        }
        int kind = m.in.readByte();
        int uid = m.in.readInt();
        String name = m.in.readUTF();
        GameServer.Conn other;
        synchronized (server) {
            int me = c.account.id;
            int[] link = link(me, uid);
            if (kind == 3 && link == null && server.account(uid) != null && uid != me) {
                links.add(new int[] {me, uid, 0});
            } else if (kind == 4 && link != null && link[1] == me && link[2] == 0) {
                link[2] = 1;
            } else if ((kind == 5 || kind == 6) && link != null) {
                links.remove(link);
            } else {
                System.err.println("standin: friend event " + kind + " for " + uid + " '" + name + "' changes nothing");
                return;
            }
            other = server.connOf(uid);
        }
        if (other != null) {
            GameServer.Out o = GameServer.msg(17, 0);
            o.writeByte(kind);
            o.writeInt(c.account.id);
            o.writeUTF(c.account.alias);
            other.send(o);
        }
    }

    /** 29/5 -> 29/5. */
    void statistics(GameServer.Conn c) throws IOException {
        if (c.account == null) {
            c.status(4, null);
            return;
        }
        Map<String, String> p;
        synchronized (server) {
            p = profiles.getOrDefault(c.account.id, Map.of());
        }
        byte[] bits = new byte[4];
        for (String id : p.getOrDefault("achievements", "").trim().split("\\s+")) {
            if (!id.isEmpty()) {
                int bit = Integer.parseInt(id) - 1;
                bits[bit / 8] |= (byte) (1 << (bit % 8));
            }
        }
        GameServer.Out o = GameServer.subMsg(5, 0);
        o.writeVarLong(bits.length);
        o.write(bits);
        o.writeVarLong(num(p, "level"));
        o.writeVarLong(num(p, "levelXp"));
        o.writeUTF(p.getOrDefault("cards", ""));
        o.writeVarLong(num(p, "played"));
        o.writeVarLong(num(p, "won"));
        c.send(o);
    }

    /** 29/17 -> 29/17. */
    void ownedItems(GameServer.Conn c) throws IOException {
        if (c.account == null) {
            c.status(4, null);
            return;
        }
        List<Integer> owned;
        synchronized (server) {
            owned = new ArrayList<>(items.getOrDefault(c.account.id, Set.of()));
        }
        GameServer.Out o = GameServer.subMsg(17, 0);
        o.writeVarLong(owned.size());
        for (int id : owned) {
            o.writeVarLong(id);
        }
        c.send(o);
    }

    /** 29/27 -> 29/26. */
    void referral(GameServer.Conn c) throws IOException {
        if (c.account == null) {
            c.status(4, null);
            return;
        }
        int referred;
        synchronized (server) {
            referred = num(profiles.getOrDefault(c.account.id, Map.of()), "referred");
        }
        String code = c.account.alias.toUpperCase() + c.account.id;
        int reward = server.num("referral.reward", 0);
        GameServer.Out o = GameServer.subMsg(26, 0);
        o.writeUTF(code);
        o.writeUTF("http://127.0.0.1:" + server.getHttpPort() + "/invite?code=" + code);
        o.writeVarLong(server.num("referral.friendReward", 0));
        o.writeVarLong(reward);
        o.writeVarLong(referred);
        o.writeVarLong((long) referred * reward);
        c.send(o);
    }

    /** 29/11 -> 29/11 or status 27, 28, 30. */
    void purchase(GameServer.Conn c, GameServer.Msg m) throws IOException {
        if (c.account == null) {
            c.status(4, null);
            return;
        }
        int productId = m.in.readInt();
        int chips = m.in.readInt();
        int gold = m.in.readInt();
        long updated = m.in.readLong();
        int seat = m.f6 ? m.in.readInt() : 0;
        int buyin = m.f6 ? m.in.readInt() : 0;
        int status = 0;
        synchronized (server) {
            GameServer.Account a = c.account;
            Map<String, String> p = products.get(productId);
            Set<Integer> owned = items.computeIfAbsent(a.id, k -> new LinkedHashSet<>());
            if (p == null) {
                status = 28;
            } else if ("avatar".equals(p.get("type")) && owned.contains(productId)) {
                status = 30;
            } else if (a.chips < num(p, "priceChips") || a.gold < num(p, "priceGold")) {
                status = 27;
            } else {
                a.chips -= num(p, "priceChips");
                a.gold -= num(p, "priceGold");
                switch (p.getOrDefault("type", "")) {
                    case "vip" -> vipDays.merge(a.id, num(p, "params"), Integer::sum);
                    case "gold" -> a.gold += num(p, "params");
                    case "avatar" -> owned.add(productId);
                    default -> { }
                }
            }
        }
        if (status != 0) {
            c.status(status, null);
            return;
        }
        GameServer.Out o = GameServer.subMsg(11, m.f6 ? GameServer.F6 : 0);
        o.writeInt(productId);
        o.writeInt(chips);
        o.writeInt(gold);
        o.writeLong(updated);
        if (m.f6) {
            o.writeInt(seat);
            o.writeInt(buyin);
        }
        c.send(o);
        if (m.f6) {
            server.tables().gift(buyin, c, productId, seat);
        }
    }

    /** The link between two accounts, either way round (null if none). */
    private int[] link(int a, int b) {
        for (int[] link : links) {
            if (link[0] == a && link[1] == b || link[0] == b && link[1] == a) {
                return link;
            }
        }
        return null;
    }

    private static int num(Map<String, String> row, String key) {
        String v = row.get(key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }
}
