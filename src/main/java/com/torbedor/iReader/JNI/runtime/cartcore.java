package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ZipUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The cartoon page core (a native library in the original), in Java: it opens one downloaded
 * cartoon chapter, a ".paint" archive (an epub/zip container whose files are the page images), and
 * hands out its pages in order. Pages are the archive's image files, ordered by the number their
 * name starts with ("1.png", "2.png", ...; names without a number come after, by name). It only
 * reads the archive; it draws nothing. Data decoders of the native library are not written.
 */
public class cartcore {

    private ZipFile zip;
    private final List<ZipEntry> pages = new ArrayList<>();

    private cartcore() {
    }

    /** Opens the chapter archive at paintPath; null when it is missing or no archive. */
    public static cartcore openCart(String paintPath) {
        cartcore cart = new cartcore();
        try {
            cart.zip = new ZipFile(paintPath);
        } catch (IOException e) {
            LOG.E("cartcore", "openCart " + paintPath + ": " + e);
            return null;
        }
        Enumeration<? extends ZipEntry> entries = cart.zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry e = entries.nextElement();
            String name = e.getName().toLowerCase();
            if (!e.isDirectory() && (name.endsWith(".png") || name.endsWith(".jpg")
                    || name.endsWith(".jpeg") || name.endsWith(".webp"))) {
                cart.pages.add(e);
            }
        }
        Collections.sort(cart.pages, (a, b) -> {
            long na = pageNumber(a.getName());
            long nb = pageNumber(b.getName());
            return na != nb ? Long.compare(na, nb) : a.getName().compareTo(b.getName());
        });
        return cart;
    }

    private static long pageNumber(String name) {
        String base = name.substring(name.lastIndexOf('/') + 1);
        int i = 0;
        while (i < base.length() && Character.isDigit(base.charAt(i))) {
            i++;
        }
        return i == 0 ? Long.MAX_VALUE : Long.parseLong(base.substring(0, Math.min(i, 18)));
    }

    public int getPageCount() {
        return pages.size();
    }

    /** The image bytes of page index (0-based); null when out of range or unreadable. */
    public synchronized byte[] getPageData(int index) {
        if (zip == null || index < 0 || index >= pages.size()) {
            return null;
        }
        try (InputStream in = zip.getInputStream(pages.get(index))) {
            return ZipUtil.readAll(in);
        } catch (IOException e) {
            LOG.E("cartcore", "getPageData " + index + ": " + e);
            return null;
        }
    }

    public synchronized void closeCart() {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                // closed anyway
            }
            zip = null;
        }
        pages.clear();
    }
}
