package com.vellelor.cata.zyts.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The local page server: a small HTTP server on 127.0.0.1 that answers each request through the
 * registered book's handleRequest, so a WebView can load the book's pages, images and scripts.
 * The root path is the server's base URL ("http://127.0.0.1:port"), empty until the server runs.
 */
public class ZytsBookHelper {

    private static ZytsBookHelper instance;

    private volatile CatalogBook book;

    private ServerSocket server;

    private String rootPath = "";

    public static synchronized ZytsBookHelper getInstance() {
        if (instance == null) {
            instance = new ZytsBookHelper();
        }
        return instance;
    }

    /**
     * Makes book the one whose resources are served, starting the server on first use. port 0
     * takes any free port.
     */
    public synchronized void register(CatalogBook book, int port) {
        this.book = book;
        if (server != null) {
            return;
        }
        try {
            server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            e.printStackTrace();
            server = null;
            return;
        }
        rootPath = "http://127.0.0.1:" + server.getLocalPort();
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(server);
            }
        });
        accept.setName("Thread_BookServer");
        accept.setDaemon(true);
        accept.start();
    }

    public boolean hasRootPath() {
        return rootPath.length() > 0;
    }

    public String getRootPath() {
        return rootPath;
    }

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                final Socket socket = ss.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Reads the request line and headers; a "Range: bytes=a-b" header becomes from = a and end =
     * b + 1 (end open: to the end of the resource), no range gives from = -1.
     */
    private void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream os = socket.getOutputStream();
            String requestLine = in.readLine();
            if (requestLine == null) {
                return;
            }
            int from = -1;
            int end = -1;
            String line;
            while ((line = in.readLine()) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    String value = line.substring(colon + 1).trim();
                    if (value.startsWith("bytes=")) {
                        String[] range = value.substring(6).split("-", 2);
                        try {
                            from = Integer.parseInt(range[0].trim());
                            end = range.length > 1 && range[1].trim().length() > 0
                                    ? Integer.parseInt(range[1].trim()) + 1 : Integer.MAX_VALUE;
                        } catch (NumberFormatException e) {
                            from = -1;
                            end = -1;
                        }
                    }
                }
            }
            String[] parts = requestLine.split(" ");
            String target = parts.length > 1 ? parts[1] : "/";
            CatalogBook current = book;
            if (current == null || !current.isOpen()) {
                ZytsStreamUtil.writeNotFound(os, target);
            } else {
                current.handleRequest(os, target, from, end);
                os.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
