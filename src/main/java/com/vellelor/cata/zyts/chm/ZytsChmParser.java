/*
 * Walks the decoded hhc text tag by tag with a regex instead of an HTML parser, keeping the
 * current UL depth and the params of the sitemap OBJECT that is open. Each closing OBJECT turns
 * those params into a chapter appended to the list. getChapters hands out that same list, which
 * parseHhc clears before filling and close empties. attribute and unescape pull a quoted or bare
 * attribute value out of a tag and turn numeric and a few named entities back into text.
 */
package com.vellelor.cata.zyts.chm;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.tools.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a CHM table of contents (.hhc): every &lt;OBJECT type="text/sitemap"&gt; with a Name
 * param becomes a ChmChapter whose url is its Local param and whose level is its &lt;UL&gt;
 * nesting depth (0 at the top).
 */
public class ZytsChmParser {

    /**
     * Group 1 is the slash of a closing tag, group 2 the tag name, group 3 the raw attribute text
     * up to '>'.
     */
    private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z]+)([^>]*)>");

    /**
     * A value is double-quoted (group 3), single-quoted (group 4) or bare up to whitespace or '>'
     * (group 5).
     */
    private static final Pattern ATTR =
            Pattern.compile("([A-Za-z]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private final ArrayList<ChapterItem> chapters = new ArrayList<ChapterItem>();

    /**
     * The live list, not a copy, so a later parseHhc or close changes what callers hold.
     */
    public ArrayList<ChapterItem> getChapters() {
        return chapters;
    }

    /**
     * Replaces the chapters with those of the hhc file at path, decoded with charset.
     */
    public void parseHhc(String path, String charset) throws IOException {
        // Reading and decoding come before clear, so a failed read leaves the previous chapters in
        // place.
        String text = new String(readFile(new File(path)), charset);
        chapters.clear();

        int depth = 0;
        boolean inSitemap = false;
        String name = null;
        String local = null;
        Matcher m = TAG.matcher(text);
        while (m.find()) {
            boolean closing = m.group(1).length() > 0;
            String tag = m.group(2).toLowerCase();
            String attrs = m.group(3);
            if (tag.equals("ul")) {
                depth += closing ? -1 : 1;
            } else if (tag.equals("object")) {
                if (!closing) {
                    String type = attribute(attrs, "type");
                    // Name and local are reset at each opening OBJECT, so params of an earlier
                    // object never leak into this one.
                    inSitemap = "text/sitemap".equalsIgnoreCase(type);
                    name = null;
                    local = null;
                } else {
                    // A sitemap without a Name param adds nothing; local may still be null.
                    if (inSitemap && name != null) {
                        ChmChapter chapter = new ChmChapter(name, local, Math.max(depth - 1, 0));
                        // mId is the chapter's position in the list: 0, 1, 2...
                        chapter.mId = chapters.size();
                        chapter.mLevel = chapter.getLevel();
                        chapters.add(chapter);
                    }
                    // Any closing OBJECT ends the sitemap, so params between objects are ignored.
                    inSitemap = false;
                }
            } else if (tag.equals("param") && inSitemap) {
                String paramName = attribute(attrs, "name");
                String value = attribute(attrs, "value");
                // Only the first Name and first Local of an object count.
                if ("Name".equalsIgnoreCase(paramName) && name == null) {
                    name = value;
                } else if ("Local".equalsIgnoreCase(paramName) && local == null) {
                    local = value;
                }
            }
        }
    }

    public void close() {
        chapters.clear();
    }

    private static String attribute(String attrs, String wanted) {
        Matcher m = ATTR.matcher(attrs);
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase(wanted)) {
                // Exactly one of groups 3 to 5 matched.
                String v = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
                return unescape(v);
            }
        }
        return null;
    }

    private static String unescape(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        // Only decimal references are decoded here, e.g. &#65; becomes A; the hex form &#x41; is
        // left as it is.
        Matcher m = Pattern.compile("&#(\\d+);").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement keeps a decoded '$' or '\' from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(
                    String.valueOf((char) Integer.parseInt(m.group(1)))));
        }
        m.appendTail(sb);
        // &amp; is replaced last, so "&amp;lt;" ends up as "&lt;" rather than "<".
        return sb.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&nbsp;", " ").replace("&amp;", "&");
    }

    private static byte[] readFile(File file) throws IOException {
        // try-with-resources closes the stream even when readAll throws.
        try (InputStream in = new FileInputStream(file)) {
            return ZipUtil.readAll(in);
        }
    }
}
