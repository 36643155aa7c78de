package stubserver;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the replacement for the app's backend server (see StubServer): the fee chapters of the
 * books in stubs/data/fee.json (each book's first freeChapters chapters are free; the others cost
 * price yuan, price * 100 in the user's balance, or gold coins through the chapter lock) and their
 * orders. A chapter's order (its charge, pay-page buttons, lock and preview) is given while the
 * user has not bought it; buying takes the price from the user's balance, and a user without
 * enough balance is refused. The balance is what the user recharged (recharge: stands for the
 * cashier, which is not here); nothing is free. The lock's membership offer points at the cashier,
 * which is not served: no membership is bought.
 */
public final class OrderApi {

    static final int ERR_LOGIN = 50000;
    static final int ERR_BALANCE = 40050;
    static final int ERR_PARAM = 40051;

    /** Per running server: each user's balance (in hundredths of a yuan) and bought chapters. */
    private static final Map<Store, Map<String, Long>> BALANCES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Store, Set<String>> BOUGHT = Collections.synchronizedMap(new WeakHashMap<>());

    private OrderApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        routes.put("/zyapi/chapter/fee/preview", OrderApi::preview);       // URL_CHAP_FEE_PREVIEW
        routes.put("/zyapi/chapter/fee/preread", OrderApi::preRead);       // the order's chapterPreReadUrl
        routes.put("/zyapi/chapter/order", OrderApi::order);               // the order's buy button
    }

    /** Adds amount (hundredths of a yuan) to the user's balance on the running server: a recharge. */
    public static void recharge(String usr, long amount) {
        balances().merge(usr, amount, Long::sum);
    }

    private static Map<String, Long> balances() {
        return BALANCES.computeIfAbsent(StubServer.store(), k -> new ConcurrentHashMap<>());
    }

    private static Set<String> bought() {
        return BOUGHT.computeIfAbsent(StubServer.store(), k -> ConcurrentHashMap.newKeySet());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> feeBook(long bookId) {
        try {
            for (Object o : (List<Object>) StubServer.store().readJson("fee.json").get("books")) {
                Map<String, Object> b = (Map<String, Object>) o;
                if (((Number) b.get("id")).longValue() == bookId) {
                    return b;
                }
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static long longParam(Request req, String... names) {
        try {
            return Long.parseLong(req.firstParam(names).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int num(Map<String, Object> book, String key) {
        return ((Number) book.get(key)).intValue();
    }

    /** The price of a chapter in hundredths of a yuan: 0 for a free chapter or one not in a fee book. */
    private static long price(long bookId, long chapterId) throws IOException {
        Map<String, Object> book = feeBook(bookId);
        List<String[]> chapters = StubServer.store().chapters(bookId);
        if (book == null || chapters == null || chapterId <= num(book, "freeChapters") || chapterId > chapters.size()) {
            return 0;
        }
        return Math.round(((Number) book.get("price")).doubleValue() * 100);
    }

    /** Whether the user (usr, may be empty) may read the chapter: it is free, or the user bought it. */
    static boolean mayRead(String usr, long bookId, long chapterId) throws IOException {
        return price(bookId, chapterId) == 0 || bought().contains(usr + "|" + bookId + "|" + chapterId);
    }

    /**
     * URL_CHAP_FEE_PREVIEW: bookId, cp (the chapter id, from 1), usr. A chapter the user has to buy
     * gives {Result:"order", Data: the order}; a free or bought one {Result:"", Data:""}.
     */
    static Reply preview(Request req) throws IOException {
        long bookId = longParam(req, "bookId");
        long chapterId = longParam(req, "cp");
        String usr = req.param("usr");
        long price = price(bookId, chapterId);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (price == 0 || bought().contains(usr + "|" + bookId + "|" + chapterId)) {
            reply.put("Result", "");
            reply.put("Data", "");
            return Reply.json(reply);
        }
        Map<String, Object> book = feeBook(bookId);
        long balance = balances().getOrDefault(usr, 0L);
        String query = "?bookId=" + bookId + "&chapterId=" + chapterId;

        Map<String, Object> charging = new LinkedHashMap<>();
        charging.put("price", price / 100.0);
        charging.put("feeType", 2);
        Map<String, Object> button = new LinkedHashMap<>();
        button.put("mName", "购买本章");
        button.put("mType", "api_command");
        button.put("mUrl", StubServer.absolute("/zyapi/chapter/order" + query));
        button.put("isLight", true);
        List<Object> buttons = new ArrayList<>();
        buttons.add(button);
        Map<String, Object> pre = new LinkedHashMap<>();
        pre.put("mPrice", price + "阅币");
        pre.put("mAmount", balance + "阅币");
        pre.put("mFeeButtons", buttons);
        pre.put("mAutoBuySwitch", false);
        Map<String, Object> lock = new LinkedHashMap<>();
        lock.put("orderId", bookId + "-" + chapterId);
        lock.put("unLockCountVideo", num(book, "videos"));
        lock.put("goldNum", num(book, "gold"));
        lock.put("amount", StubServer.store().coins.getOrDefault(usr, 0L));
        lock.put("goldType", 1);
        Map<String, Object> vip = new LinkedHashMap<>();
        vip.put("cmdUrl", StubServer.absolute("/zyapi/vip/order" + query));    // the cashier: not here, nothing is paid
        vip.put("continuous", 0);
        List<Object> vips = new ArrayList<>();
        vips.add(vip);
        lock.put("mVipOrderList", vips);
        List<Object> payTypes = new ArrayList<>();
        for (int type = 1; type <= 2; type++) {
            Map<String, Object> pay = new LinkedHashMap<>();
            pay.put("type", type);
            pay.put("selected", type == 1 ? 1 : 0);
            payTypes.add(pay);
        }
        lock.put("mRechargeTypeList", payTypes);
        Map<String, Object> download = new LinkedHashMap<>();
        download.put("bookId", bookId);
        download.put("chapterId", chapterId);
        download.put("chapterPreReadUrl", StubServer.absolute("/zyapi/chapter/fee/preread" + query));
        download.put("feeUnit", 1);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("action", "order");
        order.put("chargingInfo", charging);
        order.put("mFeePreInfo", pre);
        order.put("lockInfo", lock);
        order.put("downloadInfo", download);
        reply.put("Result", "order");
        reply.put("Data", order);
        return Reply.json(reply);
    }

    /** The order's preview: bookId, chapterId; the chapter's first paragraph as plain text. */
    static Reply preRead(Request req) throws IOException {
        List<String[]> chapters = StubServer.store().chapters(longParam(req, "bookId"));
        long chapterId = longParam(req, "chapterId");
        if (chapters == null || chapterId < 1 || chapterId > chapters.size()) {
            return Reply.notFound();
        }
        String text = chapters.get((int) chapterId - 1)[1].trim();
        int end = text.indexOf('\n');
        return Reply.text(end < 0 ? text : text.substring(0, end));
    }

    /**
     * The buy button: bookId, chapterId, usr. No user: code 50000 (sign in first); a balance below
     * the price: code 40050; else the price is taken from the balance and the chapter is the
     * user's. Body {bookId, chapterId, balance}.
     */
    static Reply order(Request req) throws IOException {
        long bookId = longParam(req, "bookId");
        long chapterId = longParam(req, "chapterId");
        String usr = req.param("usr");
        if (usr.isEmpty()) {
            return Reply.fail(ERR_LOGIN, "请先登录");
        }
        long price = price(bookId, chapterId);
        if (price == 0 && feeBook(bookId) == null) {
            return Reply.fail(ERR_PARAM, "章节无需购买");
        }
        String key = usr + "|" + bookId + "|" + chapterId;
        synchronized (balances()) {
            if (price > 0 && !bought().contains(key)) {
                long balance = balances().getOrDefault(usr, 0L);
                if (balance < price) {
                    return Reply.fail(ERR_BALANCE, "余额不足，请充值");
                }
                balances().put(usr, balance - price);
                bought().add(key);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("bookId", bookId);
        body.put("chapterId", chapterId);
        body.put("balance", balances().getOrDefault(usr, 0L));
        return Reply.ok(body);
    }
}
