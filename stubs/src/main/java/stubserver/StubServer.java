package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the app's backend server, which can't be had. It runs in-process on a free port of
 * 127.0.0.1 and answers the endpoints that the app's jobs call, computed from each request and
 * from the data it keeps: seed files under stubs/data (accounts, books, book lists, experiment
 * groups, task config, release, pages) and the state that requests build up in memory (visitors,
 * sessions, sms codes, synced shelves and notes, user book lists, reported tasks).
 * <p>
 * Handlers are keyed on the request path; for the paths that multiplex on a "ca" or "Act" query
 * value the key is path + "?ca=" / "?Act=" + value. Replies follow the app's envelope
 * {"code":0,"msg":"...","body":...} unless the caller reads another form.
 */
public final class StubServer {

    /** One endpoint: turns a request into a reply. */
    interface Handler {
        Reply handle(Request req) throws IOException;
    }

    private static final Map<String, Handler> ROUTES = new LinkedHashMap<>();

    private static HttpServer server;
    private static Store store;
    private static String baseUrl;

    private StubServer() {
    }

    /**
     * Starts the server (once) and returns its base URL, e.g. "http://127.0.0.1:40123". The data
     * folder is the system property "stubserver.data", else stubs/data under the working folder or
     * one of its parents.
     */
    public static synchronized String start() {
        if (server != null) {
            return baseUrl;
        }
        try {
            store = new Store(Store.findDataDir());
            routes();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/", StubServer::serve);
            s.start();
            server = s;
            baseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
            return baseUrl;
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            PushGateway.stop();
            MqttBroker.stop();
            server.stop(0);
            server = null;
            baseUrl = null;
            store = null;
        }
    }

    /** The address of the MQTT broker ("tcp://127.0.0.1:port"), started when first asked for. */
    public static synchronized String mqttUrl() {
        return MqttBroker.start();
    }

    /** The base URL of the running server, or null when it is stopped. */
    public static synchronized String baseUrl() {
        return baseUrl;
    }

    /**
     * The sms outbox: the last code sent to this phone by /taiji_user/open/sms/sendSms, or null.
     * Stands for the user reading the message on the phone.
     */
    public static String smsCode(String phone) {
        Store s = store;
        return s == null ? null : s.smsOutbox.get(phone);
    }

    /**
     * Stands for a third party (WeChat) giving its app a sign-in code for its user openId: the code,
     * which /zyuc/account/login/oauth takes once.
     */
    public static String oauthCode(String platform, String openId) {
        return LoginApi.issueOauthCode(platform, openId);
    }

    /**
     * The route table: the paths that com.torbedor.iReader.app.URL builds (its logical hosts all map
     * to this one server), and the fixed paths that the app's own code writes.
     */
    private static void routes() {
        ROUTES.clear();
        // start: visitor account, experiment groups, preference delivery, tasks, release check
        ROUTES.put("/taiji_user/open/user/getVisitor", AccountApi::visitor);
        ROUTES.put("/zyuc/account/register/auto", AccountApi::autoRegister);       // URL_AUTO_REGISTER
        ROUTES.put("/zyapi/user/abgroup", ConfigApi::abGroup);                     // URL_GET_USER_ABGROUP
        ROUTES.put("/zyapi/user/promote", ConfigApi::promote);                     // URL_NEW_USER_PROMOTE
        ROUTES.put("/zyapi/gold/config", ConfigApi::goldConfig);                   // URL_GOLD_CONFIG
        ROUTES.put("/zyapi/gold/push", ConfigApi::goldPush);                       // URL_GOLD_PUSH
        ROUTES.put("/zyapi/app/update", ConfigApi::update);                        // URL.getUpdateURl()
        // account
        ROUTES.put("/taiji_user/open/sms/sendSms", AccountApi::sendSms);
        ROUTES.put("/taiji_user/open/login/loginByPhone", AccountApi::loginByPhone);
        ROUTES.put("/zyuc/account/login/password", AccountApi::loginByPassword);   // URL_ACCOUNT_PWD_LOGIN
        ROUTES.put("/zyuc/account/login/authcode", AccountApi::loginByAuthCode);   // URL_ACCOUNT_AUTHCODE_LOGIN
        ROUTES.put("/zyuc/account/authcode", AccountApi::authCode);                // URL_ACCOUNT_AUTH_CODE
        ROUTES.put("/zyuc/account/open/code", AccountApi::openCode);               // URL_ACCOUNT_AUTHOPEN_CODE
        ROUTES.put("/zyuc/account/open/token", AccountApi::openToken);             // URL_ACCOUNT_AUTHOPEN_TOKEN
        ROUTES.put("/zyuc/account/userinfo", AccountApi::userInfo);                // URL_ACCOUNT_USER_INFO
        ROUTES.put("/zyuc/account/userinfo/detail", AccountApi::userInfoCheck);    // URL_USER_INFOR
        // bookshelf and notes sync (no URL constant yet: the cloud shelf's request class is missing)
        ROUTES.put("/zycloud/shelf/upload", SyncApi::shelfUpload);
        ROUTES.put("/zycloud/shelf/list", SyncApi::shelfList);
        ROUTES.put("/zycloud/note/upload", SyncApi::noteUpload);
        ROUTES.put("/zycloud/note/download", SyncApi::noteDownload);
        ROUTES.put("/zyapi/book/coldstart/recommend", ShelfApi::coldStart); ROUTES.put("/zyapi/bookshelf/free/recommend", ShelfApi::shelfRecommend);
        // books: chapters, catalog, lists, search, book lists
        ROUTES.put("/zybk/api/book/chapter", BookApi::chapter);
        ROUTES.put("/zybk/api/book/catalog", BookApi::catalog);
        ROUTES.put("/zybk/api/book/list", BookApi::bookList);
        ROUTES.put("/zybook3/u/p/api.php?Act=searchMultiple", BookApi::search);
        ROUTES.put("/zybook3/u/p/api.php?Act=getSuggestionWithType", BookApi::suggestion);
        ROUTES.put("/cmnt/booklist/client/client_add_booklist", BookApi::addBooklist);
        ROUTES.put("/cmnt/booklist/client/client_add_books_v1", BookApi::addBooksToList);
        ROUTES.put("/cmnt/booklist/client/client_my_list_v1", BookApi::myBooklists);
        ROUTES.put("/cmnt/booklist/client/client_get_favorite_v1", BookApi::favoriteBooklists);
        ROUTES.put("/cmnt/booklist/client/client_my_showbk_list_v1", BookApi::myBooklists);
        ROUTES.put("/cmnt/booklist/client/client_booklist_detail", BookListDetailApi::detail); ROUTES.put("/cmnt/booklist/client/client_booklist_books", BookListDetailApi::books); ROUTES.put("/cmnt/booklist/client/client_booklist_addition", BookListDetailApi::additionBooks); ROUTES.put("/cmnt/booklist/client/client_fav_add", BookListDetailApi::favAdd); ROUTES.put("/cmnt/booklist/client/client_fav_cancel", BookListDetailApi::favCancel); ROUTES.put("/cmnt/booklist/client/client_booklist_like", BookListDetailApi::like); ROUTES.put("/cmnt/booklist/client/client_add_comment", BookListDetailApi::comment); // booklist.detail.BookListApi
        // socket push gateway of norrevo.client.NorrevoClient (its HTTP side; the socket is its own)
        PushGateway.routes(ROUTES);
        PushAliasApi.routes(ROUTES);
        RewardsApi.routes(ROUTES);
        RewardsTaskApi.routes(ROUTES);
        RecBookApi.routes(ROUTES);
        DownloadApi.routes(ROUTES);
        ReportApi.routes(ROUTES);
        ROUTES.put("/zyuc/behavior/realtime", BehaviorApi::realtime);              // URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER
        DiagnoseApi.routes(ROUTES);
        RetentionApi.routes(ROUTES);
        LoginApi.routes(ROUTES);
        RegisterApi.routes(ROUTES);
        ReaderApi.routes(ROUTES);
        ReadPageApi.routes(ROUTES);
        EmotApi.routes(ROUTES);
        CartoonApi.routes(ROUTES);
        MessageApi.routes(ROUTES);
        MessageListApi.routes(ROUTES);
        ChannelApi.routes(ROUTES);
        SearchWordApi.routes(ROUTES);
        RecommendApi.routes(ROUTES);
        BookshelfApi.routes(ROUTES);
        PreferenceApi.routes(ROUTES);
        OrderApi.routes(ROUTES);
        PushSwitchApi.routes(ROUTES);
        CoverApi.routes(ROUTES);
        ROUTES.put("/zyapi/book/detail", BookDeliveryApi::detail);                 // URL_BOOK_DETAIL_URL
        ROUTES.put("/zyapi/book/authors", ShelfAuthorApi::authors);                // URL_SHELF_BOOK_AUTHORS
        ROUTES.put("/zyapi/book/extra", ShelfAuthorApi::extraInfo);                // URL_BOOKS_EXTRA_INFO
        ROUTES.put("/zyapi/book/update/notify", UpdateNotifyApi::notify);          // URL_GET_UPDATE_NOTIFY, URL_CHANGE_UPDATE_NOTIFY
        ROUTES.put("/zyapi/bookshelf/guide", ShelfGuideApi::guide);               // URL_BOOKSHELF_GUIDE
        ROUTES.put("/zyapi/pendant/info", PendantApi::pendant);                    // URL_PENDANT_INFO
        ROUTES.put("/zyapi/book/audio/same", ShelfAuthorApi::sameAudio);           // URL_SAME_AUDIO_INFO
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = Request.read(ex);
            Handler h = find(req);
            if (h != null) {
                reply = h.handle(req);
            } else if (req.path.endsWith(".html")) {
                reply = ConfigApi.page(req);
            } else {
                reply = Reply.notFound();
            }
        } catch (RuntimeException e) {
            reply = Reply.fail(500, "bad request: " + e.getMessage());
        }
        byte[] data = reply.data;
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
        ex.close();
    }

    private static Handler find(Request req) {
        for (String key : new String[]{"ca", "Act"}) {
            String v = req.query.get(key);
            if (v != null) {
                Handler h = ROUTES.get(req.path + "?" + key + "=" + v);
                if (h != null) {
                    return h;
                }
            }
        }
        return ROUTES.get(req.path);
    }

    static Store store() {
        return store;
    }

    /** A stored path such as "/cover/11001.jpg" as a URL on this server; full URLs stay as they are. */
    static String absolute(Object path) {
        String p = path == null ? "" : String.valueOf(path);
        return p.startsWith("/") ? baseUrl + p : p;
    }

    /** A request: its path, its query and form parameters, and its body. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        /** The form-encoded body's parameters alone. */
        final Map<String, String> form = new LinkedHashMap<>();
        /** Query and form parameters together; form values win. */
        final Map<String, String> params = new LinkedHashMap<>();
        final String body;
        /** The body's bytes as sent (ReportApi reads binary bodies). */
        byte[] rawBody;
        final com.sun.net.httpserver.Headers headers;

        private Request(String method, String path, String body, com.sun.net.httpserver.Headers headers) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.headers = headers;
        }

        /** A request header, or "". */
        String header(String name) {
            String v = headers == null ? null : headers.getFirst(name);
            return v == null ? "" : v;
        }

        static Request read(HttpExchange ex) throws IOException {
            byte[] raw;
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
                raw = bos.toByteArray();
            }
            String body = new String(raw, StandardCharsets.UTF_8);
            Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), body, ex.getRequestHeaders());
            req.rawBody = raw;
            decodeInto(ex.getRequestURI().getRawQuery(), req.query);
            req.params.putAll(req.query);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean json = body.trim().startsWith("{") || body.trim().startsWith("[");
            if (!body.isEmpty() && !json && (type == null || type.contains("form"))) {
                decodeInto(body, req.form);
                req.params.putAll(req.form);
            }
            return req;
        }

        private static void decodeInto(String raw, Map<String, String> out) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The first non-empty of these parameters, or "". */
        String firstParam(String... names) {
            for (String n : names) {
                String v = params.get(n);
                if (v != null && !v.isEmpty()) {
                    return v;
                }
            }
            return "";
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /**
         * The JSON sent with the request: the body itself when it is JSON, else the form value
         * "data". Null when there is none.
         */
        Object json() {
            String t = body.trim();
            if (t.startsWith("{") || t.startsWith("[")) {
                return Json.parse(t);
            }
            String data = param("data").trim();
            if (data.startsWith("{") || data.startsWith("[")) {
                return Json.parse(data);
            }
            return null;
        }
    }

    /** A reply: status, content type and bytes. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] data;

        Reply(int status, String contentType, byte[] data) {
            this.status = status;
            this.contentType = contentType;
            this.data = data;
        }

        /** {"code":0,"msg":"ok","body":body}; body may be null. */
        static Reply ok(Object body) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 0);
            m.put("msg", "ok");
            if (body != null) {
                m.put("body", body);
            }
            return json(m);
        }

        /** {"code":code,"msg":msg}, HTTP 200 as the app reads the code from the text. */
        static Reply fail(int code, String msg) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", code);
            m.put("msg", msg);
            return json(m);
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(byte[] page) {
            return new Reply(200, "text/html; charset=utf-8", page);
        }

        static Reply notFound() {
            return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
