/*
 * Payment history and store receipts of the stand-in server (GameServer), seeded from
 * data/payments.txt. The fields of each reply are written here, in the layouts of
 * gaps/protocol.md section 5:
 *
 *   in  24 payment history                 -> out 23: i32 limit, i32 n, n x (i64 date ms,
 *                                             i64 chips, i64 cents paid, bool credited), then
 *                                             n x vl gold, then n x vl pearls
 *   in  26 receipt: utf purchase JSON, utf signature. The stand-in cannot check a store's
 *       signature, so it logs the receipt and credits nothing.
 */
package standin;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Payments {
    /** One payment: account, date ms, chips, gold, pearls, cents, credited (1/0). */
    private final List<long[]> payments = new ArrayList<>();

    Payments(GameServer server) throws IOException {
        for (Map<String, String> row : server.readTable("payments.txt")) {
            payments.add(new long[] {num(row, "account"),
                    LocalDate.parse(row.get("date")).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
                    num(row, "chips"), num(row, "gold"), num(row, "pearls"), num(row, "cents"), num(row, "credited")});
        }
    }

    /** 24 -> 23, the payments of the account logged in on c. */
    void history(GameServer.Conn c) throws IOException {
        if (c.account == null) {
            c.status(4, null);
            return;
        }
        List<long[]> mine = new ArrayList<>();
        for (long[] p : payments) {
            if (p[0] == c.account.id) {
                mine.add(p);
            }
        }
        GameServer.Out o = GameServer.msg(23, 0);
        o.writeInt(mine.size());
        o.writeInt(mine.size());
        for (long[] p : mine) {
            o.writeLong(p[1]);
            o.writeLong(p[2]);
            o.writeLong(p[5]);
            o.writeBoolean(p[6] != 0);
        }
        for (long[] p : mine) {
            o.writeVarLong(p[3]);
        }
        for (long[] p : mine) {
            o.writeVarLong(p[4]);
        }
        c.send(o);
    }

    /** 26: a store receipt, logged; nothing is credited. */
    void receipt(GameServer.Conn c, GameServer.Msg m) throws IOException {
        String json = m.in.readUTF();
        String signature = m.in.readUTF();
        System.err.println("standin: receipt of " + (c.account != null ? c.account.alias : "nobody")
                + " not checked, nothing credited (signature '" + signature + "'): " + json);
    }

    private static int num(Map<String, String> row, String key) {
        String v = row.get(key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }
}
