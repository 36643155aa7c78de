package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the replacement for the app's backend server (see StubServer): the data it serves. Seed
 * data is read from the files of the data folder at start; what requests add (visitors, sessions,
 * codes, shelves, notes, book lists, task reports) is kept in memory for the life of the server.
 */
final class Store {

    private static final SecureRandom RANDOM = new SecureRandom();

    final Path dir;

    /** Accounts by user name: userName, password, phone, nick, avatar, sex, zyeid, regType. */
    final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    /** Visitor user name by device key. */
    final Map<String, String> visitors = new ConcurrentHashMap<>();
    /** User name by session token. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Last sms code by phone. */
    final Map<String, String> smsOutbox = new ConcurrentHashMap<>();
    /** User name by one-time auth code. */
    final Map<String, String> authCodes = new ConcurrentHashMap<>();
    /** Open-platform access tokens: token -> "userName|appId". */
    final Map<String, String> openTokens = new ConcurrentHashMap<>();

    final List<Map<String, Object>> books;
    final List<Map<String, Object>> booklists;
    final Map<String, Object> abGroups;
    final Map<String, Object> goldConfig;
    final Map<String, Object> release;
    /** The preference delivery of each install channel (p2): {source, detail or bookId, category}. */
    final Map<String, Object> promotions;
    /** The secret that the platform requests' header sign mixes in (the app's AppConfig.appSecret). */
    final String appSecret;

    /** Cloud shelf by user, then by book id, in upload order. */
    final Map<String, Map<String, Map<String, Object>>> shelves = new ConcurrentHashMap<>();
    /** Synced notes by user, then by book fingerprint. */
    final Map<String, Map<String, Map<String, Object>>> notes = new ConcurrentHashMap<>();
    /** Reported task ids and coins by user. */
    final Map<String, List<String>> doneTasks = new ConcurrentHashMap<>();
    final Map<String, Long> coins = new ConcurrentHashMap<>();
    /** Realtime behaviour events by user, in the order they came (BehaviorApi). */
    final Map<String, List<Map<String, Object>>> events = new ConcurrentHashMap<>();

    private final Map<Long, List<String[]>> chapterCache = new ConcurrentHashMap<>();
    private int nextUserNo = 1;
    private int nextBooklistId;

    @SuppressWarnings("unchecked")
    Store(Path dir) throws IOException {
        this.dir = dir;
        for (Object o : (List<Object>) readJson("accounts.json").get("accounts")) {
            Map<String, Object> a = new ConcurrentHashMap<>((Map<String, Object>) o);
            users.put((String) a.get("userName"), a);
        }
        books = (List<Map<String, Object>>) readJson("books.json").get("books");
        booklists = Collections.synchronizedList(new ArrayList<>(
                (List<Map<String, Object>>) readJson("booklists.json").get("booklists")));
        for (Map<String, Object> bl : booklists) {
            nextBooklistId = Math.max(nextBooklistId, Integer.parseInt(String.valueOf(bl.get("id"))));
        }
        abGroups = (Map<String, Object>) readJson("ab.json").get("groups");
        goldConfig = readJson("gold.json");
        release = readJson("release.json");
        promotions = (Map<String, Object>) readJson("promote.json").get("channels");
        appSecret = String.valueOf(readJson("platform.json").get("appSecret"));
    }

    static Path findDataDir() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null && !prop.isEmpty()) {
            return Paths.get(prop);
        }
        File d = new File("").getAbsoluteFile();
        while (d != null) {
            File candidate = new File(d, "stubs/data");
            if (new File(candidate, "accounts.json").isFile()) {
                return candidate.toPath();
            }
            d = d.getParentFile();
        }
        throw new IllegalStateException("stubs/data not found from " + new File("").getAbsolutePath());
    }

    Map<String, Object> readJson(String name) throws IOException {
        return Json.parseObject(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
    }

    byte[] readFile(String relative) throws IOException {
        Path p = dir.resolve(relative).normalize();
        if (!p.startsWith(dir.normalize()) || !Files.isRegularFile(p)) {
            return null;
        }
        return Files.readAllBytes(p);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** A new account, stored under a fresh user name "i" + number. */
    synchronized Map<String, Object> newUser(String regType, String phone) {
        String name;
        do {
            name = "i" + (100000 + nextUserNo++);
        } while (users.containsKey(name));
        Map<String, Object> a = new ConcurrentHashMap<>();
        a.put("userName", name);
        a.put("zyeid", randomHex(8));
        a.put("regType", regType);
        a.put("nick", name);
        a.put("avatar", "");
        a.put("phone", phone == null ? "" : phone);
        a.put("sex", 0L);
        users.put(name, a);
        return a;
    }

    Map<String, Object> userByPhone(String phone) {
        for (Map<String, Object> a : users.values()) {
            if (phone.equals(a.get("phone"))) {
                return a;
            }
        }
        return null;
    }

    /** Opens a session for the user and returns its token. */
    String openSession(String userName) {
        String token = randomHex(16);
        sessions.put(token, userName);
        return token;
    }

    /** The account whose session this is, or null when the token is unknown or not that user's. */
    Map<String, Object> sessionUser(String userName, String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String owner = sessions.get(token);
        if (owner == null || (userName != null && !userName.isEmpty() && !owner.equals(userName))) {
            return null;
        }
        return users.get(owner);
    }

    synchronized int nextBooklistId() {
        return ++nextBooklistId;
    }

    Map<String, Object> book(long id) {
        for (Map<String, Object> b : books) {
            if (((Number) b.get("id")).longValue() == id) {
                return b;
            }
        }
        return null;
    }

    /**
     * The chapters of a stored book as {title, text}, split from its text file at the lines that
     * start with "# ". Null when the book or its file is unknown.
     */
    List<String[]> chapters(long bookId) throws IOException {
        List<String[]> cached = chapterCache.get(bookId);
        if (cached != null) {
            return cached;
        }
        Map<String, Object> b = book(bookId);
        if (b == null) {
            return null;
        }
        byte[] raw = readFile((String) b.get("file"));
        if (raw == null) {
            return null;
        }
        List<String[]> list = new ArrayList<>();
        String title = null;
        StringBuilder text = new StringBuilder();
        for (String line : new String(raw, StandardCharsets.UTF_8).split("\n", -1)) {
            if (line.startsWith("# ")) {
                if (title != null) {
                    list.add(new String[]{title, text.toString().trim()});
                }
                title = line.substring(2).trim();
                text.setLength(0);
            } else if (title != null) {
                text.append(line).append('\n');
            }
        }
        if (title != null) {
            list.add(new String[]{title, text.toString().trim()});
        }
        chapterCache.put(bookId, list);
        return list;
    }

    /** Slices a list into page currentPage (1-based) of pageSize, with the paging fields. */
    static Map<String, Object> page(List<?> all, int currentPage, int pageSize, String itemsKey) {
        int size = pageSize > 0 ? pageSize : 10;
        int total = all.size();
        int totalPage = (total + size - 1) / size;
        int cur = Math.max(1, currentPage);
        int from = Math.min(total, (cur - 1) * size);
        int to = Math.min(total, from + size);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("currentPage", cur);
        p.put("pageSize", size);
        p.put("totalPage", totalPage);
        p.put("totalRecord", total);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("page", p);
        out.put(itemsKey, new ArrayList<>(all.subList(from, to)));
        return out;
    }
}
