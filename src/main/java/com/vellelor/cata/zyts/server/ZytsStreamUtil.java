package com.vellelor.cata.zyts.server;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Writes the HTTP responses of the in-app resource server that serves a book's resources.
 */
public class ZytsStreamUtil {

    private static void write(OutputStream os, String text) throws IOException {
        os.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The file name at the end of a path (after the last '/'). */
    public static String getFileName(String path) {
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /** The MIME type for a file name's extension (octet-stream when unknown). */
    public static String getMimeType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        if (p.endsWith(".htm") || p.endsWith(".html")) return "text/html";
        if (p.endsWith(".xhtml")) return "application/xhtml+xml";
        if (p.endsWith(".css")) return "text/css";
        if (p.endsWith(".js")) return "application/x-javascript";
        if (p.endsWith(".txt")) return "text/plain";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".svg")) return "image/svg+xml";
        return "application/octet-stream";
    }

    /**
     * The head of a whole response: nameOrType is a file name (its type is taken from the
     * extension) or a MIME type.
     */
    public static void writeHeader(OutputStream os, int length, String nameOrType) throws IOException {
        String type = nameOrType.contains("/") ? nameOrType : getMimeType(nameOrType);
        write(os, "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n");
    }

    /** The head of a partial response: bytes from..end-1 of total. */
    public static void writePartialHeader(OutputStream os, int length, String name, int from, int end, int total)
            throws IOException {
        write(os, "HTTP/1.1 206 Partial Content\r\nContent-Type: " + getMimeType(name) + "\r\nContent-Length: "
                + length + "\r\nContent-Range: bytes " + from + "-" + (end - 1) + "/" + total
                + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n");
    }

    /** A 404 response naming the path not found. */
    public static void writeNotFound(OutputStream os, String path) throws IOException {
        byte[] body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
        write(os, "HTTP/1.1 404 Not Found\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n");
        os.write(body);
        os.flush();
    }

    /** The answer to a request that names no resource: a 400 response naming the URL. */
    public static void writeResponse(OutputStream os, String url) throws IOException {
        byte[] body = ("No resource path in " + url).getBytes(StandardCharsets.UTF_8);
        write(os, "HTTP/1.1 400 Bad Request\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n");
        os.write(body);
        os.flush();
    }

    public static void writeBytes(OutputStream os, byte[] bytes) throws IOException {
        os.write(bytes);
    }
}
