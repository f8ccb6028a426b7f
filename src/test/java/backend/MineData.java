package backend;

/**
 * Test data for the Mine tab, written to the replacement server's store: charm, and hearts
 * received (the app has no action that sends one).
 */
public class MineData {

    public static void charm(String token, int delta) {
        synchronized (Store.class) {
            Store.addCharm(Members.member(token), delta, "测试", "misc");
        }
    }

    /** A heart received from another member: the bound stock, the voucher and its charm log. */
    public static void love(String token, String fromToken, int amount) {
        synchronized (Store.class) {
            Store.Member m = Members.member(token);
            Integer stock = m.stocks.get("love:1");
            // A member with no heart stock yet starts from 0.
            m.stocks.put("love:1", (stock == null ? 0 : stock) + amount);
            Store.vouchers.add(Server.map("id", Store.id(), "owner", m.code, "slug", "love", "amount", String.valueOf(amount),
                    "created_time", String.valueOf(Server.now()), "title", "爱心", "direction", "1", "note", "",
                    "is_bind", true, "sort", "receive", "charm", String.valueOf(amount), "related", Members.code(fromToken)));
            // Charm grows by the heart amount, matching the voucher's charm field.
            Store.addCharm(m, amount, "收到爱心", "gift");
        }
    }
}
