package stubserver;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the log and report
 * collectors that the app uploads to.
 * <ul>
 * <li>/logstores/{logstore}/track (SlsTechTraceReporter, the log service's web-tracking API):
 * JSON {"__topic__","__source__","__logs__":[...]}; the logs are kept per logstore. 200 with an
 * empty body, as the log service answers.</li>
 * <li>/log_agent/pflog (ReportUploader, on ReportDispatcher's report hosts): a 4-byte big-endian
 * head length, the head "k=v&amp;...", a 4-byte length and the zip. code 0 when the head's
 * messageMD5 is the MD5 of the zip, else code 1.</li>
 * <li>/log_agent/rlog (OpenBookUploader): form data, public_params, topic, sign_type, sign; sign =
 * MD5 of the other parameters sorted as k=v&amp;k=v with the topic's value reversed
 * (ReportDataUtil.signParams). code 0 when it matches, else Sign.ERR_SIGN.</li>
 * <li>/zyapi/user/attribution/active (URL_GUIYIN_RIHUO, DeviceIdUploader): query type, usr,
 * timestamp, sign over those three (is_reload is added after); the report of a known user is kept
 * under "attribution" and answered body {status: 1}, else code 1.</li>
 * <li>/api/91/envelope/ (the Sentry client that SentryReporter sets up, on its DSN's project 91):
 * a Sentry envelope, gzipped when Content-Encoding says so, from a client that names its key in
 * X-Sentry-Auth (else 401): a header line, then each item's header line and payload ("length"
 * bytes, else one line). Each event item's payload is kept under "sentry".</li>
 * </ul>
 * What was accepted can be read back with {@link #received(String)}.
 */
public final class ReportApi {

    /** The logstores that the app's code names (SlsTechTraceReporter, Sls, TraceConfig). */
    private static final String[] LOGSTORES = {"eva_tech_trace", "example-apm-log-test", "eva_tech_trace_blacklist"};

    /** Accepted uploads by kind: a logstore's name, "pflog" or "rlog". */
    private static final Map<String, List<Map<String, Object>>> RECEIVED = Collections.synchronizedMap(new LinkedHashMap<>());

    private ReportApi() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        for (String store : LOGSTORES) {
            routes.put("/logstores/" + store + "/track", ReportApi::track);
        }
        routes.put("/log_agent/pflog", ReportApi::pflog);
        routes.put("/log_agent/rlog", ReportApi::rlog);
        routes.put("/zyapi/user/attribution/active", ReportApi::attribution);
        routes.put("/api/91/envelope/", ReportApi::sentry);
    }

    /**
     * What was accepted under this kind (a logstore's name, "pflog" or "rlog"), oldest first: for
     * a logstore each log; for pflog the head's parameters and "zip_size"; for rlog the form.
     */
    public static List<Map<String, Object>> received(String kind) {
        List<Map<String, Object>> list = RECEIVED.get(kind);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private static void keep(String kind, Map<String, Object> item) {
        RECEIVED.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).add(item);
    }

    @SuppressWarnings("unchecked")
    static Reply track(Request req) {
        String store = req.path.substring("/logstores/".length(), req.path.length() - "/track".length());
        Object json = req.json();
        if (!(json instanceof Map) || !(((Map<String, Object>) json).get("__logs__") instanceof List)) {
            return new Reply(400, "application/json; charset=utf-8",
                    "{\"errorCode\":\"PostBodyInvalid\"}".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> body = (Map<String, Object>) json;
        for (Object log : (List<Object>) body.get("__logs__")) {
            if (log instanceof Map) {
                Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) log);
                item.put("__topic__", body.get("__topic__"));
                keep(store, item);
            }
        }
        return new Reply(200, "application/json; charset=utf-8", new byte[0]);
    }

    static Reply pflog(Request req) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(req.rawBody);
        if (buf.remaining() < 4) {
            return Reply.fail(1, "empty body");
        }
        int headLen = buf.getInt();
        if (headLen < 0 || headLen > buf.remaining() - 4) {
            return Reply.fail(1, "bad head length");
        }
        byte[] head = new byte[headLen];
        buf.get(head);
        int zipLen = buf.getInt();
        if (zipLen < 0 || zipLen != buf.remaining()) {
            return Reply.fail(1, "bad body length");
        }
        byte[] zip = new byte[zipLen];
        buf.get(zip);
        Map<String, Object> params = new LinkedHashMap<>();
        for (String pair : new String(head, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if (!Sign.hex("MD5", zip).equalsIgnoreCase(String.valueOf(params.get("messageMD5")))) {
            return Reply.fail(1, "messageMD5 does not match");
        }
        params.put("zip_size", zip.length);
        keep("pflog", params);
        return Reply.ok(null);
    }

    static Reply rlog(Request req) {
        Map<String, String> signed = new TreeMap<>(req.form);
        String sign = signed.remove("sign");
        signed.computeIfPresent("topic", (k, v) -> new StringBuilder(v).reverse().toString());
        if (sign == null || !Sign.md5(Sign.sorted(signed, false)).equalsIgnoreCase(sign)) {
            return Reply.fail(Sign.ERR_SIGN, "sign error");
        }
        keep("rlog", new LinkedHashMap<>(req.form));
        return Reply.ok(null);
    }

    static Reply attribution(Request req) {
        if (!Sign.over(req, "type", "usr", "timestamp") || !StubServer.store().users.containsKey(req.param("usr"))) {
            return Reply.fail(1, "unknown user or bad sign");
        }
        keep("attribution", new LinkedHashMap<>(req.query));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", 1);
        return Reply.ok(body);
    }

    @SuppressWarnings("unchecked")
    static Reply sentry(Request req) throws IOException {
        if (!req.header("X-Sentry-Auth").contains("sentry_key=")) {
            return new Reply(401, "text/plain; charset=utf-8", new byte[0]);
        }
        byte[] data = "gzip".equalsIgnoreCase(req.header("Content-Encoding")) ? BehaviorApi.gunzip(req.rawBody) : req.rawBody;
        int pos = lineEnd(data, 0) + 1;
        while (pos < data.length) {
            int end = lineEnd(data, pos);
            Map<String, Object> head = (Map<String, Object>) Json.parse(new String(data, pos, end - pos, StandardCharsets.UTF_8));
            pos = end + 1;
            int len = head.get("length") instanceof Number ? ((Number) head.get("length")).intValue() : lineEnd(data, pos) - pos;
            if ("event".equals(head.get("type"))) {
                keep("sentry", (Map<String, Object>) Json.parse(new String(data, pos, len, StandardCharsets.UTF_8)));
            }
            pos += len + 1;
        }
        return Reply.json(new LinkedHashMap<>());
    }

    /** The index of the line end at or after from, or the data's length. */
    private static int lineEnd(byte[] data, int from) {
        int i = from;
        while (i < data.length && data[i] != '\n') {
            i++;
        }
        return i;
    }
}
