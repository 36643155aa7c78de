package com.torbedor.iReader.JNI;

import com.torbedor.iReader.JNI.parser.BookInfo;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The book engine, in Java (the original is a native library, which does not exist here).
 *
 * It opens a book file (plain text, an HTML page, or EPUB: a zip of XHTML chapters), splits it
 * into chapters of plain text and keeps the reading position. Page layout and page turning are
 * LayoutCore's.
 *
 * A position is written "chapterIndex,offset" (both numbers, offset within the chapter);
 * positions compare by chapter, then offset.
 */
public class core {

    /** Open result: the book is open. */
    public static final int OPEN_OK = 0;
    /** Open result: the file is missing or cannot be read. */
    public static final int OPEN_ERROR_FILE = -1;
    /** Open result: the format is one this engine does not read (umd, ebk, mobi, chm, pdf). */
    public static final int OPEN_ERROR_FORMAT = -2;

    /** A text book with no chapter headings is cut into chapters of about this many characters. */
    static final int CHUNK_CHARS = 15000;

    /** Chapter headings in a text book: "第十二章 ...", "Chapter 3 ...", prologue/epilogue words. */
    private static final Pattern TXT_HEADING = Pattern.compile(
            "^[ \t\u3000]*((第[0-9０-９零〇一二三四五六七八九十百千万两]+[章回节卷集部篇][^\n]{0,30})"
                    + "|((Chapter|CHAPTER)[ \t]+[0-9IVXLCivxlc]+[^\n]{0,40})"
                    + "|((序章|楔子|引子|序言|前言|尾声|后记|番外)[^\n]{0,20}))[ \t\u3000]*$",
            Pattern.MULTILINE);

    /** A chapter of the open book: its title and its text (paragraphs split by '\n'). */
    protected static class Chapter {
        public final String title;
        public final String text;

        Chapter(String title, String text) {
            this.title = title;
            this.text = text;
        }
    }

    protected final List<Chapter> chapters = new ArrayList<>();
    protected BookInfo bookInfo;
    protected String bookFile;
    protected boolean bookOpened;
    /** The current reading position: chapter and character offset within it. */
    protected int chapIndexCur;
    protected int offsetCur;
    /** Highlights to show: {id, type} with their start and end positions. */
    protected final List<Object[]> highlightItems = new ArrayList<>();
    /** Cover pages (xhtml files) by kind: 1 across, 2 down. */
    protected final Map<Integer, String> coverPages = new HashMap<>();
    protected String epubDownloadPage;
    protected String epubDownloadUrl;
    protected JNIChapterPatchLoadCallback chapterPatchLoadCallback;

    /** The chapter titles of a store book read chapter by chapter, as the server lists them (setCatalog). */
    private List<String> catalogTitles = new ArrayList<>();

    /** An EPUB's entries (path in the zip to bytes) and the folder of its package file. */
    private Map<String, byte[]> epubEntries;
    private String epubBaseDir = "";

    /** The current time as the engine knows it: the server's when known, else the phone's. */
    public static long getTimeStamp() {
        return Util.getServerTimeOrPhoneTime();
    }

    /** The position at chapter chapIndex and offset; atEnd is accepted for the engine's form. */
    public static String createPosition(int chapIndex, int offset, boolean atEnd) {
        return chapIndex + "," + offset;
    }

    protected static long[] parse(String position) {
        long[] r = new long[]{-1, -1};
        if (position == null) {
            return r;
        }
        String[] parts = position.split(",");
        try {
            r[0] = Long.parseLong(parts[0].trim());
            if (parts.length > 1) {
                r[1] = Long.parseLong(parts[1].trim());
            }
        } catch (NumberFormatException e) {
            // not a position
        }
        return r;
    }

    /** The chapter index of a position, -1 when it is none. */
    public static int getPositionChapIndex(String position) {
        return (int) parse(position)[0];
    }

    /** The offset within its chapter of a position, -1 when it has none. */
    public static int getPositionOffset(String position) {
        return (int) parse(position)[1];
    }

    /** Negative, 0 or positive as position a is before, at or after position b. */
    public static int comparePosition(String a, String b) {
        long[] x = parse(a);
        long[] y = parse(b);
        if (x[0] != y[0]) {
            return x[0] < y[0] ? -1 : 1;
        }
        return Long.compare(x[1], y[1]);
    }

    /** MD5 (hex) of the file's content, null when it cannot be read. */
    public static String getFileMD5(String path) {
        if (!FILE.isExist(path)) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            byte[] d = digest.digest();
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            LOG.e(e);
            return null;
        } finally {
            FILE.close(in);
        }
    }

    /**
     * Opens the book file (drmPath: the DRM licence file of a store book, or null). Returns
     * OPEN_OK, OPEN_ERROR_FILE or OPEN_ERROR_FORMAT. The position goes to the start of the book.
     */
    public int openBook(String path, String drmPath) {
        bookOpened = false;
        chapters.clear();
        epubEntries = null;
        if (path == null || !new File(path).isFile()) {
            return OPEN_ERROR_FILE;
        }
        String ext = FILE.getExt(path);
        ext = ext == null ? "" : ext.toLowerCase();
        BookInfo info = new BookInfo();
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        info.mBookName = dot > 0 ? name.substring(0, dot) : name;
        try {
            switch (ext) {
                case "umd":
                case "ebk2":
                case "ebk3":
                case "mobi":
                case "chm":
                case "pdf":
                    return OPEN_ERROR_FORMAT;
                case "epub":
                case "zyepub":
                    info.mBookType = 5;
                    openEpub(path, info);
                    break;
                case "htm":
                case "html":
                    info.mBookType = 4;
                    splitText(htmlToText(decodeText(readAll(new FileInputStream(path)))), info.mBookName, chapters);
                    break;
                default:
                    info.mBookType = 1;
                    if (name.equals("1.epc")) {
                        chapters.add(readEpcChapter(new File(path), 1));
                    } else {
                        splitText(decodeText(readAll(new FileInputStream(path))), info.mBookName, chapters);
                    }
                    // A store book read chapter by chapter is its first chapter (1.epc); the chapters
                    // ordered as it is read (ChapterOrderManager) lie beside it: 2.epc, 3.epc...; a
                    // chapter of its catalog not on the device yet has no text (isMissingChap).
                    File dir = new File(path).getParentFile();
                    for (int n = 2; name.equals("1.epc") && (n <= catalogTitles.size() || new File(dir, n + ".epc").isFile()); n++) {
                        File chap = new File(dir, n + ".epc");
                        if (chap.isFile()) {
                            chapters.add(readEpcChapter(chap, n));
                        } else {
                            chapters.add(new Chapter(catalogTitles.get(n - 1), null));
                        }
                    }
                    break;
            }
        } catch (IOException e) {
            LOG.e(e);
            chapters.clear();
            return OPEN_ERROR_FILE;
        }
        if (chapters.isEmpty()) {
            chapters.add(new Chapter(info.mBookName, ""));
        }
        info.mChapterCount = chapters.size();
        bookInfo = info;
        bookFile = path;
        chapIndexCur = 0;
        offsetCur = 0;
        bookOpened = true;
        return OPEN_OK;
    }

    public boolean isBookOpened() {
        return bookOpened;
    }

    /** What the engine read about the open book, null before a book is open. */
    public BookInfo getBookInfo() {
        return bookInfo;
    }

    /**
     * Goes to a written position ("chapter,offset"; null or unreadable: the start of the book),
     * kept within the book. newBook: the book is opened for the first time. Returns whether a
     * book is open.
     */
    public boolean openPosition(String position, boolean newBook) {
        if (!bookOpened) {
            return false;
        }
        int chap = getPositionChapIndex(position);
        int off = (int) parse(position)[1];
        if (chap < 0) {
            chap = 0;
            off = 0;
        }
        if (chap >= chapters.size()) {
            chap = chapters.size() - 1;
            off = Integer.MAX_VALUE;
        }
        chapIndexCur = chap;
        offsetCur = Math.max(0, Math.min(Math.max(off, 0), getChapterText(chap).length()));
        onPositionChanged();
        return true;
    }

    /** As openPosition(position, false); offset is a scroll offset, unused for paged text. */
    public boolean openPosition(String position, float offset) {
        return openPosition(position, false);
    }

    /** Called after the position was set from outside; LayoutCore moves it to a page start. */
    protected void onPositionChanged() {
    }

    /** The current reading position in written form. */
    public String getPosition() {
        return createPosition(chapIndexCur, offsetCur, false);
    }

    public int getChapIndexCur() {
        return chapIndexCur;
    }

    /** The number of chapters in the catalog. */
    public int getCatalogCount() {
        return chapters.size();
    }

    /** The catalog entry of a chapter: each chapter is one entry here, -1 for none. */
    public int getChapterCatalogIndex(int chapIndex) {
        return chapIndex >= 0 && chapIndex < chapters.size() ? chapIndex : -1;
    }

    /** Whether the chapter is in the book (all of a local book's chapters are). */
    public boolean hasCatalogChapter(int chapIndex) {
        return chapIndex >= 0 && chapIndex < chapters.size();
    }

    /** Whether a chapter of the book is missing from the open file (not in it, or without text). */
    public boolean isMissingChap(int chapIndex) {
        return !hasCatalogChapter(chapIndex) || chapters.get(chapIndex).text == null;
    }

    /** The title of the chapter a written position is in, null for none. */
    public String getChapterNameByPosition(String position) {
        int chap = getPositionChapIndex(position);
        return chap >= 0 && chap < chapters.size() ? chapters.get(chap).title : null;
    }

    /** The catalog of the open book, one item per chapter. */
    public ArrayList<com.torbedor.iReader.JNI.parser.ChapterItem> getCatalog() {
        ArrayList<com.torbedor.iReader.JNI.parser.ChapterItem> list = new ArrayList<>();
        for (int i = 0; i < chapters.size(); i++) {
            list.add(new com.torbedor.iReader.JNI.parser.ChapterItem(chapters.get(i).title, i, 0));
        }
        return list;
    }

    /** The text of a chapter ("" for one not on the device yet), null for none. */
    public String getChapterText(int chapIndex) {
        if (!hasCatalogChapter(chapIndex)) {
            return null;
        }
        String text = chapters.get(chapIndex).text;
        return text == null ? "" : text;
    }

    /**
     * A store book read chapter by chapter (1.epc) takes its whole catalog: the chapter titles as
     * the server lists them, kept for each later openBook. The book is read anew at the same place.
     */
    public void setCatalog(List<String> titles) {
        catalogTitles = new ArrayList<>(titles);
        if (bookOpened) {
            String position = getPosition();
            openBook(bookFile, null);
            openPosition(position, false);
        }
    }

    /**
     * Up to len characters of a chapter's text, from its start or (fromEnd) its end; null when
     * there is no such chapter.
     */
    public String readStringFromTxt(int chapIndex, int len, boolean fromEnd) {
        String text = getChapterText(chapIndex);
        if (text == null) {
            return null;
        }
        if (len < 0 || len >= text.length()) {
            return text;
        }
        return fromEnd ? text.substring(text.length() - len) : text.substring(0, len);
    }

    /** Records the cover page (an xhtml file) to show for a layout kind: 1 across, 2 down. */
    public void insertCover(int kind, String xhtmlPath) {
        coverPages.put(kind, xhtmlPath);
    }

    /** Records the page (an xhtml file) offering to download the whole book, and its link. */
    public void insertEpubDownload(String xhtmlPath, String url) {
        epubDownloadPage = xhtmlPath;
        epubDownloadUrl = url;
    }

    /** Who supplies the chapter-end pages (footers, ads) of each chapter. */
    public void setChapterPatchLoadCallback(JNIChapterPatchLoadCallback callback) {
        chapterPatchLoadCallback = callback;
    }

    /** Adds a highlight (a database row id and its type) between two written positions. */
    public void addHighlightItem(long id, int type, String startPosition, String endPosition) {
        highlightItems.add(new Object[]{id, type, startPosition, endPosition});
    }

    /** The highlights added, as {id, type, start position, end position}. */
    public List<Object[]> getHighlightItems() {
        return highlightItems;
    }

    /**
     * Writes the cover image of an EPUB file (the package's cover-image item, or the image its
     * "cover" meta names) to outPath. Returns false when the book has none.
     */
    public boolean extractCover(String bookPath, String outPath) {
        try {
            Map<String, byte[]> entries = readZip(bookPath);
            String opfPath = findOpfPath(entries);
            if (opfPath == null) {
                return false;
            }
            String opf = new String(entries.get(opfPath), StandardCharsets.UTF_8);
            String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            Map<String, Map<String, String>> items = manifest(opf);
            String coverHref = null;
            for (Map<String, String> item : items.values()) {
                String props = item.get("properties");
                if (props != null && props.contains("cover-image")) {
                    coverHref = item.get("href");
                }
            }
            if (coverHref == null) {
                Matcher m = Pattern.compile("<meta\\b[^>]*name=\"cover\"[^>]*>").matcher(opf);
                if (m.find()) {
                    String id = attr(m.group(), "content");
                    if (id != null && items.containsKey(id)) {
                        coverHref = items.get(id).get("href");
                    }
                }
            }
            byte[] data = coverHref == null ? null : entries.get(resolve(base, coverHref));
            if (data == null) {
                return false;
            }
            FILE.createDirWithFile(outPath);
            FileOutputStream out = new FileOutputStream(outPath);
            try {
                out.write(data);
            } finally {
                FILE.close(out);
            }
            return true;
        } catch (IOException e) {
            LOG.e(e);
            return false;
        }
    }

    /**
     * A resource of the open EPUB (image, style sheet), by its path in the package; null when the
     * book has no such resource.
     */
    public InputStream createResStream(String path) {
        if (epubEntries == null || path == null) {
            return null;
        }
        byte[] data = epubEntries.get(resolve(epubBaseDir, path));
        if (data == null) {
            data = epubEntries.get(path.startsWith("/") ? path.substring(1) : path);
        }
        return data == null ? null : new ByteArrayInputStream(data);
    }

    // ---- reading book files ----

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            FILE.close(in);
        }
    }

    /** Text of unknown encoding: a byte-order mark decides, else UTF-8 if valid, else GB18030. */
    static String decodeText(byte[] b) {
        if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
            return new String(b, 3, b.length - 3, StandardCharsets.UTF_8);
        }
        if (b.length >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) {
            return new String(b, 2, b.length - 2, StandardCharsets.UTF_16LE);
        }
        if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
            return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, Charset.forName("GB18030"));
        }
    }

    /**
     * Splits a text book into chapters at its heading lines (the heading starts its chapter's
     * text); text before the first heading becomes a chapter named after the book. With no
     * headings the text is cut at line ends into chapters of about CHUNK_CHARS characters, each
     * named by its first line.
     */
    static void splitText(String text, String bookName, List<Chapter> out) {
        text = text.replace("\r\n", "\n").replace('\r', '\n');
        Matcher m = TXT_HEADING.matcher(text);
        List<int[]> heads = new ArrayList<>();
        while (m.find()) {
            heads.add(new int[]{m.start(), m.end()});
        }
        if (heads.isEmpty()) {
            int start = 0;
            while (start < text.length()) {
                int end = Math.min(text.length(), start + CHUNK_CHARS);
                if (end < text.length()) {
                    int nl = text.indexOf('\n', end);
                    end = nl < 0 ? text.length() : nl + 1;
                }
                String part = text.substring(start, end);
                if (part.trim().length() > 0) {
                    out.add(new Chapter(firstLine(part), trimBlankLines(part)));
                }
                start = end;
            }
            return;
        }
        String before = text.substring(0, heads.get(0)[0]);
        if (before.trim().length() > 0) {
            out.add(new Chapter(bookName, trimBlankLines(before)));
        }
        for (int i = 0; i < heads.size(); i++) {
            int[] h = heads.get(i);
            int end = i + 1 < heads.size() ? heads.get(i + 1)[0] : text.length();
            String title = text.substring(h[0], h[1]).trim().replace('\u3000', ' ').trim();
            out.add(new Chapter(title, trimBlankLines(text.substring(h[0], end))));
        }
    }

    /** One chapter file (n.epc) of a store book: always one chapter, titled as the catalog lists it. */
    private Chapter readEpcChapter(File file, int n) throws IOException {
        String text = trimBlankLines(decodeText(readAll(new FileInputStream(file))).replace("\r\n", "\n").replace('\r', '\n'));
        String title = n <= catalogTitles.size() ? catalogTitles.get(n - 1) : firstLine(text);
        return new Chapter(title, text);
    }

    private static String firstLine(String text) {
        for (String line : text.split("\n")) {
            String t = line.trim();
            if (t.length() > 0) {
                return t.length() > 20 ? t.substring(0, 20) : t;
            }
        }
        return "";
    }

    /** Drops blank lines and the spaces around each line (layout indents paragraphs itself). */
    protected static String trimBlankLines(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (String line : text.split("\n")) {
            String t = line.replace('\u3000', ' ').trim();
            if (t.length() > 0) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(t);
            }
        }
        return sb.toString();
    }

    private static Map<String, byte[]> readZip(String path) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        ZipFile zip = new ZipFile(path);
        try {
            java.util.Enumeration<? extends ZipEntry> e = zip.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                if (!entry.isDirectory()) {
                    entries.put(entry.getName(), readAll(zip.getInputStream(entry)));
                }
            }
        } finally {
            zip.close();
        }
        return entries;
    }

    private static String findOpfPath(Map<String, byte[]> entries) {
        byte[] container = entries.get("META-INF/container.xml");
        if (container != null) {
            Matcher m = Pattern.compile("full-path\\s*=\\s*\"([^\"]+)\"").matcher(new String(container, StandardCharsets.UTF_8));
            if (m.find() && entries.containsKey(m.group(1))) {
                return m.group(1);
            }
        }
        for (String name : entries.keySet()) {
            if (name.endsWith(".opf")) {
                return name;
            }
        }
        return null;
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(tag);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    /** The package's manifest: item id to its attributes. */
    private static Map<String, Map<String, String>> manifest(String opf) {
        Map<String, Map<String, String>> items = new LinkedHashMap<>();
        Matcher m = Pattern.compile("<(opf:)?item\\b[^>]*>").matcher(opf);
        while (m.find()) {
            String tag = m.group();
            Map<String, String> a = new HashMap<>();
            for (String n : new String[]{"id", "href", "media-type", "properties"}) {
                a.put(n, attr(tag, n));
            }
            if (a.get("id") != null) {
                items.put(a.get("id"), a);
            }
        }
        return items;
    }

    /** A path relative to a folder in the zip, with "../" and "./" resolved and any #anchor cut. */
    static String resolve(String base, String href) {
        int hash = href.indexOf('#');
        if (hash >= 0) {
            href = href.substring(0, hash);
        }
        try {
            href = java.net.URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            // kept as written
        }
        List<String> parts = new ArrayList<>();
        for (String p : (href.startsWith("/") ? href.substring(1) : base + href).split("/")) {
            if (p.isEmpty() || p.equals(".")) {
                continue;
            }
            if (p.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(p);
            }
        }
        return String.join("/", parts);
    }

    private static String tagText(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "\\b[^>]*>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? htmlToText(m.group(1)).trim() : null;
    }

    /** Reads an EPUB: title and author from its package file, one chapter per spine document. */
    private void openEpub(String path, BookInfo info) throws IOException {
        Map<String, byte[]> entries = readZip(path);
        String opfPath = findOpfPath(entries);
        if (opfPath == null) {
            throw new IOException("no package file in " + path);
        }
        String opf = new String(entries.get(opfPath), StandardCharsets.UTF_8);
        String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
        String title = tagText(opf, "dc:title");
        if (title != null && title.length() > 0) {
            info.mBookName = title;
        }
        info.mBookAuthor = tagText(opf, "dc:creator");
        Map<String, Map<String, String>> items = manifest(opf);

        // Titles from the table of contents (EPUB 2 NCX or EPUB 3 nav document), by document.
        Map<String, String> tocTitles = new HashMap<>();
        for (Map<String, String> item : items.values()) {
            String type = item.get("media-type");
            String props = item.get("properties");
            boolean ncx = "application/x-dtbncx+xml".equals(type);
            boolean nav = props != null && props.contains("nav");
            if (!ncx && !nav) {
                continue;
            }
            String tocPath = resolve(base, item.get("href"));
            byte[] toc = entries.get(tocPath);
            if (toc == null) {
                continue;
            }
            String tocBase = tocPath.contains("/") ? tocPath.substring(0, tocPath.lastIndexOf('/') + 1) : "";
            String xml = new String(toc, StandardCharsets.UTF_8);
            Matcher m = ncx
                    ? Pattern.compile("<text>([^<]*)</text>\\s*</navLabel>\\s*<content[^>]*src=\"([^\"]*)\"", Pattern.DOTALL).matcher(xml)
                    : Pattern.compile("<a\\b[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL).matcher(xml);
            while (m.find()) {
                String label = htmlToText(ncx ? m.group(1) : m.group(2)).trim();
                String doc = resolve(tocBase, ncx ? m.group(2) : m.group(1));
                if (!tocTitles.containsKey(doc) && label.length() > 0) {
                    tocTitles.put(doc, label);
                }
            }
        }

        Matcher spine = Pattern.compile("<(opf:)?itemref\\b[^>]*>").matcher(opf);
        while (spine.find()) {
            Map<String, String> item = items.get(attr(spine.group(), "idref"));
            if (item == null || item.get("href") == null) {
                continue;
            }
            String docPath = resolve(base, item.get("href"));
            byte[] doc = entries.get(docPath);
            if (doc == null) {
                continue;
            }
            String html = new String(doc, StandardCharsets.UTF_8);
            String text = trimBlankLines(htmlToText(html));
            if (text.isEmpty()) {
                continue;
            }
            String chapTitle = tocTitles.get(docPath);
            if (chapTitle == null) {
                String head = tagText(html, "h[1-3]");
                chapTitle = head != null && head.length() > 0 ? head : firstLine(text);
            }
            chapters.add(new Chapter(chapTitle, text));
        }
        epubEntries = entries;
        epubBaseDir = base;
    }

    /**
     * The text of (X)HTML markup: head, scripts and styles dropped, paragraph-like blocks and line
     * breaks to new lines, other tags removed, character references decoded.
     */
    public static String htmlToText(String html) {
        String s = html.replaceAll("(?is)<head\\b.*?</head>|<script\\b.*?</script>|<style\\b.*?</style>|<!--.*?-->", "");
        s = s.replaceAll("(?i)<br\\s*/?>", "\n");
        s = s.replaceAll("(?i)</?(p|div|h[1-6]|li|tr|blockquote|section|article|title)\\b[^>]*>", "\n");
        s = s.replaceAll("<[^>]*>", "");
        s = s.replaceAll("[ \\t\\x0B\\f]+", " ");
        return decodeEntities(s);
    }

    private static String decodeEntities(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        Matcher m = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r;
            try {
                if (e.startsWith("#x") || e.startsWith("#X")) {
                    r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
                } else if (e.startsWith("#")) {
                    r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
                } else {
                    switch (e) {
                        case "amp": r = "&"; break;
                        case "lt": r = "<"; break;
                        case "gt": r = ">"; break;
                        case "quot": r = "\""; break;
                        case "apos": r = "'"; break;
                        case "nbsp": r = " "; break;
                        case "mdash": r = "\u2014"; break;
                        case "hellip": r = "\u2026"; break;
                        case "ldquo": r = "\u201C"; break;
                        case "rdquo": r = "\u201D"; break;
                        default: r = m.group(); break;
                    }
                }
            } catch (IllegalArgumentException ex) {
                r = m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
