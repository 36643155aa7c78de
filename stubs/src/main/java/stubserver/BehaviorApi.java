package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): the user centre's
 * realtime event collector, URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER (/zyuc/behavior/realtime,
 * RealtimeEventUploader). The form (user_name, compress_type, data, timestamp, sign) comes plain,
 * or gzip-compressed with Content-Encoding gzip; sign = MD5 of the other parameters sorted as
 * k=v&amp;k=v (AccountResponseHandler.addSignParam). data is a JSON array of events
 * ({"topic","time","public_params","params"}). code 0 when the sign matches and data is an array
 * of events, else Sign.ERR_SIGN or 1. The events are kept per user for the life of the server,
 * see {@link #received(String)}.
 */
public final class BehaviorApi {

    private BehaviorApi() {
    }

    /** The events accepted for this user, oldest first. */
    public static List<Map<String, Object>> received(String userName) {
        List<Map<String, Object>> list = StubServer.store().events.get(userName);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @SuppressWarnings("unchecked")
    static Reply realtime(Request req) throws IOException {
        Map<String, String> form = req.form;
        if ("gzip".equalsIgnoreCase(req.header("Content-Encoding"))) {
            form = decodeForm(new String(gunzip(req.rawBody), StandardCharsets.UTF_8));
        }
        Map<String, String> signed = new TreeMap<>(form);
        String sign = signed.remove("sign");
        if (sign == null || !Sign.md5(Sign.sorted(signed, false)).equalsIgnoreCase(sign)) {
            return Reply.fail(Sign.ERR_SIGN, "sign error");
        }
        Object data = Json.parse(form.getOrDefault("data", ""));
        if (!(data instanceof List) || ((List<Object>) data).isEmpty()) {
            return Reply.fail(1, "no events");
        }
        List<Map<String, Object>> events = new ArrayList<>();
        for (Object event : (List<Object>) data) {
            if (!(event instanceof Map) || ((Map<String, Object>) event).get("topic") == null) {
                return Reply.fail(1, "an event without topic");
            }
            events.add((Map<String, Object>) event);
        }
        StubServer.store().events.computeIfAbsent(form.getOrDefault("user_name", ""), k -> new CopyOnWriteArrayList<>()).addAll(events);
        return Reply.ok(null);
    }

    static byte[] gunzip(byte[] raw) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static Map<String, String> decodeForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }
}
