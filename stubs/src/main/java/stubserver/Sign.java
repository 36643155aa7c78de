package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend server (see StubServer): checks the signs that the
 * app puts on its requests, computed the way the app computes them.
 * <ul>
 * <li>Parameter sign (BaseAccountHandler.addHashSignature, AccountResponseHandler.addSignParam,
 * SignUtils.signParams): "sign" = Security.hash of the signed parameters sorted by key as
 * "k=v&amp;k=v" (values as sent, "timestamp" included); Security.hash is plain MD5 here.</li>
 * <li>Header sign of the platform requests (SignUtils.buildSignHeadersSha256 / buildSignHeadersRsa):
 * X-SIG-Sign over MD5 of the (empty) body, the sorted parameters, the path and X-SIG-Timestamp.</li>
 * </ul>
 */
final class Sign {

    static final int ERR_SIGN = 40099;

    private Sign() {
    }

    /** Security.hash: MD5 as 32 lower-case hex digits. */
    static String md5(String text) {
        return hex("MD5", text.getBytes(StandardCharsets.UTF_8));
    }

    static String sha256(String text) {
        return hex("SHA-256", text.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(String alg, byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance(alg).digest(data);
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Util.getSortedParamStr: "k=v&k=v" sorted by key, empty values kept. */
    static String sorted(Map<String, String> params, boolean dropEmpty) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().isEmpty() || (dropEmpty && (e.getValue() == null || e.getValue().isEmpty()))) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }

    private static boolean matches(Map<String, String> signed, String sign) {
        return !sign.isEmpty() && md5(sorted(signed, false)).equalsIgnoreCase(sign);
    }

    /**
     * The sign of a form POST: every body parameter but "sign" and those named, which the caller
     * adds after signing.
     */
    static boolean form(Request req, String... unsigned) {
        Map<String, String> signed = new TreeMap<>(req.form);
        signed.remove("sign");
        for (String k : unsigned) {
            signed.remove(k);
        }
        return matches(signed, req.form.getOrDefault("sign", ""));
    }

    /** The sign over the named parameters (those the request has) of a query or form. */
    static boolean over(Request req, String... keys) {
        Map<String, String> signed = new TreeMap<>();
        for (String k : keys) {
            if (req.params.containsKey(k)) {
                signed.put(k, req.params.get(k));
            }
        }
        return matches(signed, req.param("sign"));
    }

    /**
     * The header sign of a platform request, when it carries one (X-SIG-Alg SHA256 or RSA); true
     * when it has none. The parameters are the form's, or the query's for a GET.
     */
    static boolean header(Request req) {
        String alg = req.header("X-SIG-Alg");
        if (alg.isEmpty()) {
            return true;
        }
        String ts = req.header("X-SIG-Timestamp");
        String emptyBodyMd5 = hex("MD5", new byte[0]);
        Map<String, String> params = req.form.isEmpty() ? req.query : req.form;
        String expected;
        if ("SHA256".equals(alg)) {
            String p = sorted(params, true);
            expected = sha256(emptyBodyMd5 + "&" + (p.isEmpty() ? "" : p + "&") + req.path + "&" + ts
                    + StubServer.store().appSecret);
        } else {
            Map<String, String> all = new TreeMap<>(req.query);
            all.putAll(params);
            String p = sorted(all, false);
            expected = sha256(emptyBodyMd5 + "&" + (p.isEmpty() ? "" : p + "&") + req.path + "&" + ts);
        }
        return expected.equalsIgnoreCase(req.header("X-SIG-Sign"));
    }
}
